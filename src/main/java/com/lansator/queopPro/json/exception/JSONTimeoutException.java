package com.lansator.queopPro.json.exception;

/**
 * The service did not answer in time.
 */
public class JSONTimeoutException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONTimeoutException(String message) {
		super(message);
	}
}
