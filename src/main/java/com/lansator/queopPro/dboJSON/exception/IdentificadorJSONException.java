/*
 * Checked exception holding just a message string, with no cause chained.
 */
package com.lansator.queopPro.dboJSON.exception;

public class IdentificadorJSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public IdentificadorJSONException(String message) {
		super(message);
	}
}
