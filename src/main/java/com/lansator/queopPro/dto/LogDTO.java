/*
 * Holds a close time, a user name and a password, each as a plain field with a getter and a
 * setter.
 */
package com.lansator.queopPro.dto;

import java.util.Calendar;

/**
 * One closed session, kept in logCierre.
 */
public class LogDTO {
	/**
	 * The getter returns this same Calendar, so adding time to the result changes the stored close
	 * date.
	 */
	private Calendar fechaCierre;
	private String usuario;
	private String pass;

	public Calendar getFechaCierre() {
		return fechaCierre;
	}

	public void setFechaCierre(Calendar fechaCierre) {
		this.fechaCierre = fechaCierre;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
