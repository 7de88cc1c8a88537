/*
 * Checked exception carrying a single message, passed unchanged to Exception.
 */
package com.lansator.queopPro.dboJSON.exception;

public class ListarEncuestasJSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public ListarEncuestasJSONException(String message) {
		super(message);
	}
}
