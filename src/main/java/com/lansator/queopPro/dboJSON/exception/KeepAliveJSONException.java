/*
 * Checked exception that wraps a message only; no cause is attached.
 */
package com.lansator.queopPro.dboJSON.exception;

public class KeepAliveJSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public KeepAliveJSONException(String message) {
		super(message);
	}
}
