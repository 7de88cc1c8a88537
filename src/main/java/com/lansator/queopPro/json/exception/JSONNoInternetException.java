package com.lansator.queopPro.json.exception;

/**
 * The device has no network connection.
 */
public class JSONNoInternetException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONNoInternetException(String message) {
		super(message);
	}
}
