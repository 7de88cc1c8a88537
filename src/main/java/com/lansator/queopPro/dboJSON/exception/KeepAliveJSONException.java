package com.lansator.queopPro.dboJSON.exception;

/**
 * Checked, message-only exception, so callers must handle or declare it explicitly.
 */
public class KeepAliveJSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public KeepAliveJSONException(String message) {
		super(message);
	}
}
