/*
 * Holds one option's id, text, orden and estado as plain fields with getters and setters, with no
 * computed members.
 */
package com.lansator.queopPro.dto;

/**
 * One option of a multiple-choice question.
 */
public class OpcionPreguntaMultipleDTO {
	private int idOpcionPreguntaMultiple;
	private String opcion;
	/**
	 * Only stored here. Options keep the order of the opciones array they arrived in unless a
	 * caller sorts them by this value.
	 */
	private int orden;
	private int estado;

	public int getIdOpcionPreguntaMultiple() {
		return idOpcionPreguntaMultiple;
	}

	public void setIdOpcionPreguntaMultiple(int idOpcionPreguntaMultiple) {
		this.idOpcionPreguntaMultiple = idOpcionPreguntaMultiple;
	}

	public String getOpcion() {
		return opcion;
	}

	public void setOpcion(String opcion) {
		this.opcion = opcion;
	}

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	public int getEstado() {
		return estado;
	}

	public void setEstado(int estado) {
		this.estado = estado;
	}
}
