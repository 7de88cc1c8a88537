/*
 * Plain mutable holder for a user's ids (user, instance, branch), the branch name, a listing type
 * and a language code, with no logic beyond getters and setters.
 */
package com.lansator.queopPro.dto;

public class UsuarioDTO {
	private int idUsuario;
	private int idInstancia;
	private int idSucursal;
	/**
	 * Starts as an empty string rather than null, so getSucursal returns a non-null value until a
	 * caller sets null.
	 */
	private String sucursal = "";
	private int tipoListado;
	private int versionListado = 0;
	private int idioma;
	
	public String getSucursal() {
		return sucursal;
	}
	public void setSucursal(String sucursal) {
		this.sucursal = sucursal;
	}
	public int getIdUsuario() {
		return idUsuario;
	}
	public void setIdUsuario(int idUsuario) {
		this.idUsuario = idUsuario;
	}
	public int getIdInstancia() {
		return idInstancia;
	}
	public void setIdInstancia(int idInstancia) {
		this.idInstancia = idInstancia;
	}
	public int getIdSucursal() {
		return idSucursal;
	}
	public void setIdSucursal(int idSucursal) {
		this.idSucursal = idSucursal;
	}
	public int getTipoListado() {
		return tipoListado;
	}
	public void setTipoListado(int tipoListado) {
		this.tipoListado = tipoListado;
	}
	public int getIdioma() {
		return idioma;
	}
	public void setIdioma(int idioma) {
		this.idioma = idioma;
	}

}
