package com.lansator.queopPro.dto;

/**
 * The screensaver settings that the login gives: whether it is on and the key that opens it.
 */
public class ProtectorPantallaDTO {
	private String clave;
	private boolean protectorActivo;

	public String getClave() {
		return clave;
	}

	public boolean isProtectorActivo() {
		return protectorActivo;
	}
}
