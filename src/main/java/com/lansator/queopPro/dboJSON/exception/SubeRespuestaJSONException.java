package com.lansator.queopPro.dboJSON.exception;

/**
 * Checked exception holding a message only; callers must handle or declare it.
 */
public class SubeRespuestaJSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public SubeRespuestaJSONException(String message) {
		super(message);
	}
}
