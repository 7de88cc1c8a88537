package com.lansator.queopPro.json.exception;

/**
 * The service answered with a status other than 200.
 */
public class JSONNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONNotFoundException(String message) {
		super(message);
	}
}
