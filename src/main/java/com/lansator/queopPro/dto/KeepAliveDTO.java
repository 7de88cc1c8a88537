/*
 * A status record with eleven private fields, each with a setter and no getter, so its values
 * leave the object only through field-based serialization. Fields left unset keep Java defaults: 0
 * for the ids and null for the strings.
 */
package com.lansator.queopPro.dto;

/**
 * The device status that the keep-alive and the re-upload request send.
 */
public class KeepAliveDTO {
	private String identificador;
	private int idEncuesta;
	private int idAsignacion;
	private int idInstancia;
	private int idSucursal;
	private String codTablet;
	/**
	 * A String, so the caller chooses the date format. With a default Gson, an unset string is
	 * left out of the JSON while an unset int is sent as 0.
	 */
	private String fechaActual;
	private String modeloTablet;
	private String versionAndroid;
	private String tipoRed;
	private String versionApp;

	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}

	public void setIdEncuesta(int idEncuesta) {
		this.idEncuesta = idEncuesta;
	}

	public void setIdAsignacion(int idAsignacion) {
		this.idAsignacion = idAsignacion;
	}

	public void setIdInstancia(int idInstancia) {
		this.idInstancia = idInstancia;
	}

	public void setIdSucursal(int idSucursal) {
		this.idSucursal = idSucursal;
	}

	public void setCodTablet(String codTablet) {
		this.codTablet = codTablet;
	}

	public void setFechaActual(String fechaActual) {
		this.fechaActual = fechaActual;
	}

	public void setModeloTablet(String modeloTablet) {
		this.modeloTablet = modeloTablet;
	}

	public void setVersionAndroid(String versionAndroid) {
		this.versionAndroid = versionAndroid;
	}

	public void setTipoRed(String tipoRed) {
		this.tipoRed = tipoRed;
	}

	public void setVersionApp(String versionApp) {
		this.versionApp = versionApp;
	}
}
