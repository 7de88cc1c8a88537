/*
 * Holds a multiple-choice question's id, text, estado, tipo and its options, each with a plain
 * getter and setter.
 */
package com.lansator.queopPro.dto;

/**
 * A multiple-choice question of a survey and its options.
 */
public class PreguntaMultipleDTO {
	private int idPreguntaMultiple;
	private String pregunta;
	private int estado;
	private int tipo;
	/**
	 * Has no empty default, unlike the child arrays of EncuestaDTO, so it is null until set or
	 * parsed. The getter returns this same array, not a copy.
	 */
	private OpcionPreguntaMultipleDTO[] opciones;

	public int getIdPreguntaMultiple() {
		return idPreguntaMultiple;
	}

	public void setIdPreguntaMultiple(int idPreguntaMultiple) {
		this.idPreguntaMultiple = idPreguntaMultiple;
	}

	public String getPregunta() {
		return pregunta;
	}

	public void setPregunta(String pregunta) {
		this.pregunta = pregunta;
	}

	public int getEstado() {
		return estado;
	}

	public void setEstado(int estado) {
		this.estado = estado;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public OpcionPreguntaMultipleDTO[] getOpciones() {
		return opciones;
	}

	public void setOpciones(OpcionPreguntaMultipleDTO[] opciones) {
		this.opciones = opciones;
	}
}
