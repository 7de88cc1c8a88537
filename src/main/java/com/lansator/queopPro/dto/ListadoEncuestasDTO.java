package com.lansator.queopPro.dto;

import java.util.Objects;

/**
 * One survey assigned to the user, as the list and the board show it. Two entries are
 * equal when they name the same survey by the same hash.
 */
public class ListadoEncuestasDTO {
	private int idEncuesta;
	private String hash;
	private String nombre;
	private String personal;
	private int idAsignacion;
	private int orden;

	public int getIdEncuesta() {
		return idEncuesta;
	}

	public void setIdEncuesta(int idEncuesta) {
		this.idEncuesta = idEncuesta;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getPersonal() {
		return personal;
	}

	public void setPersonal(String personal) {
		this.personal = personal;
	}

	public int getIdAsignacion() {
		return idAsignacion;
	}

	public void setIdAsignacion(int idAsignacion) {
		this.idAsignacion = idAsignacion;
	}

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ListadoEncuestasDTO)) {
			return false;
		}
		ListadoEncuestasDTO otro = (ListadoEncuestasDTO) o;
		return idEncuesta == otro.idEncuesta && Objects.equals(hash, otro.hash);
	}

	@Override
	public int hashCode() {
		return Objects.hash(idEncuesta, hash);
	}
}
