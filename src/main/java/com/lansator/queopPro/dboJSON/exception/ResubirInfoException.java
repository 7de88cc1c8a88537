/*
 * Checked exception built only from a message, which getMessage later returns.
 */
package com.lansator.queopPro.dboJSON.exception;

public class ResubirInfoException extends Exception{
	private static final long serialVersionUID = 1L;

	public ResubirInfoException(String message) {
		super(message);
	}

}
