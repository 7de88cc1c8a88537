package com.lansator.queopPro.dboJSON.exception;

/**
 * Checked exception with only a message; callers must catch or declare it.
 */
public class ResubirInfoException extends Exception{
	private static final long serialVersionUID = 1L;

	public ResubirInfoException(String message) {
		super(message);
	}

}
