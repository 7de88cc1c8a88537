/*
 * Holds three ints per component, each a plain field with a getter and a setter. The snake_case
 * names match the input keys, and nothing here checks that orden values are unique or without
 * gaps.
 */
package com.lansator.queopPro.dto;

/**
 * The position of one component in a survey.
 */
public class OrdenComponentesDTO {
	private int id_encuesta;
	private int orden;
	private int id_componente;

	public int getId_encuesta() {
		return id_encuesta;
	}

	public void setId_encuesta(int id_encuesta) {
		this.id_encuesta = id_encuesta;
	}

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	public int getId_componente() {
		return id_componente;
	}

	public void setId_componente(int id_componente) {
		this.id_componente = id_componente;
	}
}
