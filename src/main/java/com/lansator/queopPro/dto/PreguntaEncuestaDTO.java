/*
 * Carries one closed question's id, text, order and display texts as plain fields with getters and
 * setters. No method computes or validates anything, and orden is only stored, not used to sort
 * here.
 */
package com.lansator.queopPro.dto;

/**
 * One closed question of a survey; the answer is the face or star that the customer picks.
 */
public class PreguntaEncuestaDTO {
	private int idPregunta;
	private String pregunta;
	private boolean fija;
	private int orden;
	/**
	 * An int, unlike the boolean fija. The class does not interpret it, so any value passes
	 * through unchanged.
	 */
	private int noAplica;
	private String textoMinimo;
	private String textoMaximo;

	public int getIdPregunta() {
		return idPregunta;
	}

	public void setIdPregunta(int idPregunta) {
		this.idPregunta = idPregunta;
	}

	public String getPregunta() {
		return pregunta;
	}

	public void setPregunta(String pregunta) {
		this.pregunta = pregunta;
	}

	public boolean isFija() {
		return fija;
	}

	public void setFija(boolean fija) {
		this.fija = fija;
	}

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	public int getNoAplica() {
		return noAplica;
	}

	public void setNoAplica(int noAplica) {
		this.noAplica = noAplica;
	}

	public String getTextoMinimo() {
		return textoMinimo;
	}

	public void setTextoMinimo(String textoMinimo) {
		this.textoMinimo = textoMinimo;
	}

	public String getTextoMaximo() {
		return textoMaximo;
	}

	public void setTextoMaximo(String textoMaximo) {
		this.textoMaximo = textoMaximo;
	}
}
