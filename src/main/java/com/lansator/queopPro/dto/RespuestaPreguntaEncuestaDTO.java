package com.lansator.queopPro.dto;

/**
 * The vote on one closed question. Votes are equal when they are on the same question,
 * so a new vote replaces the earlier one.
 */
public class RespuestaPreguntaEncuestaDTO {
	private int idPregunta;
	private int respuesta;

	public int getIdPregunta() {
		return idPregunta;
	}

	public void setIdPregunta(int idPregunta) {
		this.idPregunta = idPregunta;
	}

	public int getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(int respuesta) {
		this.respuesta = respuesta;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RespuestaPreguntaEncuestaDTO && ((RespuestaPreguntaEncuestaDTO) o).idPregunta == idPregunta;
	}

	@Override
	public int hashCode() {
		return idPregunta;
	}
}
