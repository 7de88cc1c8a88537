/*
 * Checked exception holding only a message; callers must catch or declare it.
 */
package com.lansator.queopPro.dboJSON.exception;

public class SubeRespuestaJSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public SubeRespuestaJSONException(String message) {
		super(message);
	}
}
