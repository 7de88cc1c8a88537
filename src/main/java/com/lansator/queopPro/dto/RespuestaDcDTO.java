package com.lansator.queopPro.dto;

/**
 * The DC part of an answer: valor is the chosen face, or the choices joined by ":".
 */
public class RespuestaDcDTO {
	private String valor;
	private String comentario;
	private int resp;
	private int respReal;

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public int getResp() {
		return resp;
	}

	public void setResp(int resp) {
		this.resp = resp;
	}

	public int getRespReal() {
		return respReal;
	}

	public void setRespReal(int respReal) {
		this.respReal = respReal;
	}
}
