/*
 * Carries one chosen option of a multiple-choice question: the id of this answer record, the
 * question it belongs to and the option picked. RespuestaDTO holds these in a list, one entry per
 * record, which stays null until it is set.
 */
package com.lansator.queopPro.dto;

public class RespuestaPreguntaMultiple {
	
	private int idRespuestaMultiple;
	private int idPreguntaMultiple;
	private int idOpcionPreguntaMultiple;
	
	public int getIdRespuestaMultiple() {
		return idRespuestaMultiple;
	}
	
	public void setIdRespuestaMultiple(int idRespuestaMultiple) {
		this.idRespuestaMultiple = idRespuestaMultiple;
	}
	
	public int getIdPreguntaMultiple() {
		return idPreguntaMultiple;
	}
	
	public void setIdPreguntaMultiple(int idPreguntaMultiple) {
		this.idPreguntaMultiple = idPreguntaMultiple;
	}
	
	public int getIdOpcionPreguntaMultiple() {
		return idOpcionPreguntaMultiple;
	}
	
	public void setIdOpcionPreguntaMultiple(int idOpcionPreguntaMultiple) {
		this.idOpcionPreguntaMultiple = idOpcionPreguntaMultiple;
	}

}
