/*
 * Holds one comment-box button as plain fields with getters and setters. The only computed member,
 * getBitmap, turns the stored imagen text into a Bitmap through ImageHelper. The image stays as
 * text inside the object, so copying or serializing the object never carries a decoded bitmap.
 */
package com.lansator.queopPro.dto;

import android.graphics.Bitmap;

import com.lansator.queopPro.helper.ImageHelper;

/**
 * One button of a survey's own comment box: its type, names in three languages and image (Base64).
 */
public class ItemBuzonDTO {
	/**
	 * Stored as received; nothing here checks it against the survey whose itemsBuzon array holds
	 * this item.
	 */
	private int idEncuesta;
	private int idTipo;
	private String nomTipo;
	private String nomTipoPlural;
	private int categoria;
	private String imagen;
	private String tipoIngles;
	private String tipoPortugues;
	private int articulo;

	public int getIdEncuesta() {
		return idEncuesta;
	}

	public void setIdEncuesta(int idEncuesta) {
		this.idEncuesta = idEncuesta;
	}

	public int getIdTipo() {
		return idTipo;
	}

	public void setIdTipo(int idTipo) {
		this.idTipo = idTipo;
	}

	public String getNomTipo() {
		return nomTipo;
	}

	public void setNomTipo(String nomTipo) {
		this.nomTipo = nomTipo;
	}

	public String getNomTipoPlural() {
		return nomTipoPlural;
	}

	public void setNomTipoPlural(String nomTipoPlural) {
		this.nomTipoPlural = nomTipoPlural;
	}

	public int getCategoria() {
		return categoria;
	}

	public void setCategoria(int categoria) {
		this.categoria = categoria;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getTipoIngles() {
		return tipoIngles;
	}

	public void setTipoIngles(String tipoIngles) {
		this.tipoIngles = tipoIngles;
	}

	public String getTipoPortugues() {
		return tipoPortugues;
	}

	public void setTipoPortugues(String tipoPortugues) {
		this.tipoPortugues = tipoPortugues;
	}

	public int getArticulo() {
		return articulo;
	}

	public void setArticulo(int articulo) {
		this.articulo = articulo;
	}

	/**
	 * The button's image, decoded from imagen; null when it has none.
	 */
	public Bitmap getBitmap() {
		// Decodes again on every call, with no cache. A screen that draws many buttons should keep
		// the returned Bitmap rather than call this each time it draws.
		return ImageHelper.decodeBase64(imagen);
	}
}
