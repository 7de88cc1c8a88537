package com.lansator.queopPro.dto;

/**
 * The version of a survey at the service.
 */
public class VersionEncuestaDTO {
	private int version;

	public int getVersion() {
		return version;
	}
}
