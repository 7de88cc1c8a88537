package com.lansator.queopPro.dto;

/**
 * A comment-box button that opens a web page instead: its url, and the token that the page
 * reaches when it is done (column elementoReturn).
 */
public class RedirectFSRDTO implements Cloneable {
	private int id_boton;
	private String url;
	private String token;

	public int getId_boton() {
		return id_boton;
	}

	public void setId_boton(int id_boton) {
		this.id_boton = id_boton;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public RedirectFSRDTO clone() {
		try {
			return (RedirectFSRDTO) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
