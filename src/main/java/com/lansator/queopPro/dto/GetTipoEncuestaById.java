/*
 * Setters only, no getters. The snake_case field names are what a field-based serializer writes as
 * keys.
 */
package com.lansator.queopPro.dto;

/**
 * The request of getTipoEncuestaById.
 */
public class GetTipoEncuestaById {
	private int id_encuesta;
	private int id_instancia;

	public void setId_encuesta(int id_encuesta) {
		this.id_encuesta = id_encuesta;
	}

	public void setId_instancia(int id_instancia) {
		this.id_instancia = id_instancia;
	}
}
