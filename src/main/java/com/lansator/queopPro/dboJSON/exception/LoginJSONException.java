package com.lansator.queopPro.dboJSON.exception;

/**
 * Checked exception carrying just a message; callers must catch or declare it.
 */
public class LoginJSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public LoginJSONException(String message) {
		super(message);
	}
}
