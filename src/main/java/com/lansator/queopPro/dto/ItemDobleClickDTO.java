package com.lansator.queopPro.dto;

import android.content.Context;
import android.graphics.Bitmap;

import com.lansator.queopPro.helper.ImageHelper;

/**
 * One DC item: tipo 0 detractor, 1 neutral, 2 promoter. The image travels as Base64;
 * the numImg* counts say how many items each tipo has in the survey.
 */
public class ItemDobleClickDTO {
	private int ie;
	private int idEncuesta;
	private int tipo;
	private int id;
	private String texto;
	private String imagen;
	private String temp;
	private int numImgNeg;
	private int numImgNeu;
	private int numImgPos;

	public int getIe() {
		return ie;
	}

	public void setIe(int ie) {
		this.ie = ie;
	}

	public int getIdEncuesta() {
		return idEncuesta;
	}

	public void setIdEncuesta(int idEncuesta) {
		this.idEncuesta = idEncuesta;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getImagen() {
		return imagen;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public int getNumImgNeg() {
		return numImgNeg;
	}

	public void setNumImgNeg(int numImgNeg) {
		this.numImgNeg = numImgNeg;
	}

	public int getNumImgNeu() {
		return numImgNeu;
	}

	public void setNumImgNeu(int numImgNeu) {
		this.numImgNeu = numImgNeu;
	}

	public int getNumImgPos() {
		return numImgPos;
	}

	public void setNumImgPos(int numImgPos) {
		this.numImgPos = numImgPos;
	}

	public void setImagen(String imagen, Context context, int tipo) {
		this.imagen = imagen;
	}

	/**
	 * The item's image, decoded from imagen; null when it has none.
	 */
	public Bitmap getBitmap() {
		return ImageHelper.decodeBase64(imagen);
	}
}
