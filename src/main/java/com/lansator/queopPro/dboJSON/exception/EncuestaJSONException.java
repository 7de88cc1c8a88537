/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.lansator.queopPro.dboJSON.exception;

public class EncuestaJSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public EncuestaJSONException(String message) {
		super(message);
	}
}
