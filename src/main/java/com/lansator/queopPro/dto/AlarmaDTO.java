/*
 * Mutable holder pairing a double and an int through plain getters and setters, with no
 * validation.
 */
package com.lansator.queopPro.dto;

public class AlarmaDTO {
	/**
	 * Both fields default to 0.0 and 0 until their setters run.
	 */
	private double iqRespuesta;
	private int idAsignacion;

	public double getIqRespuesta() {
		return this.iqRespuesta;
	}

	public void setIqRespuesta(double iqRespuesta) {
		this.iqRespuesta = iqRespuesta;
	}

	public int getIdAsignacion() {
		return idAsignacion;
	}

	public void setIdAsignacion(int idAsignacion) {
		this.idAsignacion = idAsignacion;
	}
}
