package com.lansator.queopPro.dboJSON.exception;

/**
 * Checked exception holding only a message; callers must catch or declare it.
 */
public class EncuestaJSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public EncuestaJSONException(String message) {
		super(message);
	}
}
