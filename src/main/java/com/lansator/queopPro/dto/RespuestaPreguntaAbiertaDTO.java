package com.lansator.queopPro.dto;

/**
 * The answer to one open question. Answers are equal when they answer the same question.
 */
public class RespuestaPreguntaAbiertaDTO {
	private int idPregunta;
	private String respuesta;

	public int getIdPregunta() {
		return idPregunta;
	}

	public void setIdPregunta(int idPregunta) {
		this.idPregunta = idPregunta;
	}

	public String getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(String respuesta) {
		this.respuesta = respuesta;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RespuestaPreguntaAbiertaDTO && ((RespuestaPreguntaAbiertaDTO) o).idPregunta == idPregunta;
	}

	@Override
	public int hashCode() {
		return idPregunta;
	}
}
