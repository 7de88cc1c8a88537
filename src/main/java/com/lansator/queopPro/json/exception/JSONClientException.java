package com.lansator.queopPro.json.exception;

/**
 * A failure of the JSON client that no narrower exception names.
 */
public class JSONClientException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONClientException(String message) {
		super(message);
	}
}
