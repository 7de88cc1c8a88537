package com.lansator.queopPro.dboJSON.exception;

/**
 * Checked exception; no cause constructor, so only the message text is carried.
 */
public class ListarEncuestasJSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public ListarEncuestasJSONException(String message) {
		super(message);
	}
}
