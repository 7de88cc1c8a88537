package com.lansator.queopPro.json.exception;

/**
 * The service could not be reached.
 */
public class JSONNoRouteToHostException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONNoRouteToHostException(String message) {
		super(message);
	}
}
