/*
 * Checked exception with one message-only constructor, so no cause can be set.
 */
package com.lansator.queopPro.dboJSON.exception;

public class LoginJSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public LoginJSONException(String message) {
		super(message);
	}
}
