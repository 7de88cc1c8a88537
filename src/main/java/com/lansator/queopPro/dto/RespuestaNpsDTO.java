package com.lansator.queopPro.dto;

/**
 * The NPS part of an answer. valor starts at -1, "not scored", so a comment alone is no score.
 */
public class RespuestaNpsDTO {
	private int valor = -1;
	private String comentario;

	public int getValor() {
		return valor;
	}

	public void setValor(int valor) {
		this.valor = valor;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
}
