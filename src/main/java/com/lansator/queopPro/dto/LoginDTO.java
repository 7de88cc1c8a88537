package com.lansator.queopPro.dto;

/**
 * The user name and password that a login sends.
 */
public class LoginDTO {
	private String user;
	private String pass;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
