package com.lansator.queopPro.dboJSON.exception;

/**
 * Checked exception with message only; every caller must catch or declare it.
 */
public class IdentificadorJSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public IdentificadorJSONException(String message) {
		super(message);
	}
}
