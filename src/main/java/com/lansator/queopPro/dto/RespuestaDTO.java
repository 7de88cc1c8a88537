/*
 * Holds one completed survey response as a mutable bean: identifiers, the per-question answer
 * lists, optional NPS and Dc answers, timestamps, location, comment data, the terms-acceptance
 * flags and an optional signature string. Three scoring methods turn the survey-question answers
 * in rPreguntasEncuestas into an average from 0 to 10. Each maps a different answer scale to
 * points, and each returns -1 when that list is empty. Setters store what they are given, so lists
 * and Calendar objects are shared with the caller, not copied.
 */
package com.lansator.queopPro.dto;

import android.util.Log;

import com.lansator.queopPro.Constantes;

import java.util.ArrayList;
import java.util.Calendar;

public class RespuestaDTO {
	private int idInstancia;
	private int idRespuesta;
	/**
	 * Both lists start empty, so the IQ methods can call size() on a fresh object; setting them to
	 * null makes those methods throw.
	 */
	private ArrayList<RespuestaPreguntaAbiertaDTO> rPreguntasAbiertas = new ArrayList<>();
	private ArrayList<RespuestaPreguntaEncuestaDTO> rPreguntasEncuestas = new ArrayList<>();
	/**
	 * Unlike the two lists above, this one starts null, so callers of the getter must check before
	 * iterating.
	 */
	private ArrayList<RespuestaPreguntaMultiple> respuestaPreguntaMultiple;
	private RespuestaNpsDTO respuestaNps;
	private RespuestaDcDTO respuestaDc;
	private int idAsignacion;
	private int idEncuesta;
	/**
	 * Both dates default to the time the object was built, not the time of answering or uploading,
	 * until their setters are called.
	 */
	private Calendar fechaRespuesta = Calendar.getInstance();
	private Calendar fechaSubida = Calendar.getInstance();
	private double latitud;
	private double longitud;
	private String comentario = null;
	private int tipoComentario;
	private int categoriaComentario;
	/**
	 * Defaults to the app-wide Constantes.medio value, read when the object is constructed.
	 */
	private String medio = Constantes.medio; 
	private int terminos;
	private int terminosV2idCheckbox1;
	private int terminosV2valor1;
	private int terminosV2idCheckbox2;
	private int terminosV2valor2;
	private int idRespuestaServidor;
	private String firmaBase64;


	public int getTerminosV2idCheckbox1() {
		return terminosV2idCheckbox1;
	}

	public void setTerminosV2idCheckbox1(int terminosV2idCheckbox1) {
		this.terminosV2idCheckbox1 = terminosV2idCheckbox1;
	}

	public int getTerminosV2valor1() {
		return terminosV2valor1;
	}

	public void setTerminosV2valor1(int terminosV2valor1) {
		this.terminosV2valor1 = terminosV2valor1;
	}

	public int getTerminosV2idCheckbox2() {
		return terminosV2idCheckbox2;
	}

	public void setTerminosV2idCheckbox2(int terminosV2idCheckbox2) {
		this.terminosV2idCheckbox2 = terminosV2idCheckbox2;
	}

	public int getTerminosV2valor2() {
		return terminosV2valor2;
	}

	public void setTerminosV2valor2(int terminosV2valor2) {
		this.terminosV2valor2 = terminosV2valor2;
	}

	public void setFirmaBase64(String firmaBase64) {
		this.firmaBase64 = firmaBase64;
	}

	public String getFirmaBase64() {
		return firmaBase64;
	}

	public int getIdRespuestaServidor() {
		return idRespuestaServidor;
	}
	
	public void setIdRespuestaServidor(int idRespuestaServidor) {
		this.idRespuestaServidor = idRespuestaServidor;
	}
	
	public RespuestaDcDTO getRespuestaDc() {
		return respuestaDc;
	}
	
	public void setRespuestaDc(RespuestaDcDTO respuestaDc) {
		this.respuestaDc = respuestaDc;
	}
	
	public RespuestaNpsDTO getRespuestaNps() {
		return respuestaNps;
	}
	
	public void setRespuestaNps(RespuestaNpsDTO respuestaNps) {
		this.respuestaNps = respuestaNps;
	}
	
	public int getIdInstancia() {
		return idInstancia;
	}
	
	public void setIdInstancia(int idInstancia) {
		this.idInstancia = idInstancia;
	}
	
	public int getIdRespuesta() {
		return idRespuesta;
	}
	
	public void setIdRespuesta(int idRespuesta) {
		this.idRespuesta = idRespuesta;
	}
	
	/**
	 * Returns the live list, so adding to it changes this response and its IQ scores.
	 */
	public ArrayList<RespuestaPreguntaAbiertaDTO> getrPreguntasAbiertas() {
		return rPreguntasAbiertas;
	}
	
	public void setrPreguntasAbiertas(
			ArrayList<RespuestaPreguntaAbiertaDTO> rPreguntasAbiertas) {
		this.rPreguntasAbiertas = rPreguntasAbiertas;
	}
	
	public ArrayList<RespuestaPreguntaEncuestaDTO> getrPreguntasEncuestas() {
		return rPreguntasEncuestas;
	}
	
	public void setrPreguntasEncuestas(
			ArrayList<RespuestaPreguntaEncuestaDTO> rPreguntasEncuestas) {
		this.rPreguntasEncuestas = rPreguntasEncuestas;
	}
	
	public int getIdAsignacion() {
		return idAsignacion;
	}
	
	public void setIdAsignacion(int idAsignacion) {
		this.idAsignacion = idAsignacion;
	}
	
	public int getIdEncuesta() {
		return idEncuesta;
	}
	
	public void setIdEncuesta(int idEncuesta) {
		this.idEncuesta = idEncuesta;
	}
	
	public Calendar getFechaRespuesta() {
		return fechaRespuesta;
	}
	
	public void setFechaRespuesta(Calendar fechaRespuesta) {
		this.fechaRespuesta = fechaRespuesta;
	}
	
	public Calendar getFechaSubida() {
		return fechaSubida;
	}
	
	public void setFechaSubida(Calendar fechaSubida) {
		this.fechaSubida = fechaSubida;
	}
	
	public double getLatitud() {
		return latitud;
	}
	
	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}
	
	public double getLongitud() {
		return longitud;
	}
	
	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}
	
	public String getComentario() {
		return comentario;
	}
	
	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
	
	public int getTipoComentario() {
		return tipoComentario;
	}
	public void setTipoComentario(int tipoComentario) {
		this.tipoComentario = tipoComentario;
	}
	
	public int getCategoriaComentario() {
		return categoriaComentario;
	}

	public void setCategoriaComentario(int categoriaComentario) {
		this.categoriaComentario = categoriaComentario;
	}

	public String getMedio() {
		return medio;
	}

	public void setMedio(String medio) {
		this.medio = medio;
	}
	
	public int getTerminos() {
		return terminos;
	}
	
	public void setTerminos(int terminos) {
		this.terminos = terminos;
	}
	
	public ArrayList<RespuestaPreguntaMultiple> getRespuestaPreguntaMultiple() {
		return respuestaPreguntaMultiple;
	}
	
	public void setRespuestaPreguntaMultiple(
			ArrayList<RespuestaPreguntaMultiple> respuestaPreguntaMultiple) {
		this.respuestaPreguntaMultiple = respuestaPreguntaMultiple;
	}
	
	/**
	 * Scores a four-point scale: answers 3 and 4 give 5 and 10 points, while 1, 2 and any other
	 * value give 0, and the sum is divided by the answer count. For answers 3, 4 and 1 that is (5
	 * + 10 + 0) / 3 = 5.0. Each answer and its points are also logged at warning level.
	 */
	public double getIQ4CaritasAcido(){
		double iq = -1;
		Log.w("IQAcido", "respuestas: "+rPreguntasEncuestas.size());
		if( rPreguntasEncuestas.size() > 0  ){
			int suma = 0;
			int aporteRespuesta;
			for( int i = 0; i < rPreguntasEncuestas.size(); i++ ){
				aporteRespuesta = 0;
				Log.w("IQAcido", "Respuesta "+i+": "+rPreguntasEncuestas.get(i).getRespuesta());
				switch( rPreguntasEncuestas.get(i).getRespuesta() ){
				case 1:
				case 2:
					aporteRespuesta = 0;
					break;
				case 3:
					aporteRespuesta = 5;
					break;
				case 4:
					aporteRespuesta = 10;
					break;
				}
				Log.w("IQAcido", "Valor: "+aporteRespuesta);
				suma += aporteRespuesta;
			}
			// The double cast keeps the fraction; integer division would turn 15 / 2 into 7
			// instead of 7.5.
			iq = suma / (double)rPreguntasEncuestas.size();
		}
		return iq;
	}
	
	/**
	 * Scores a zero-based three-point scale: 0 gives 0, 1 gives 5, 2 gives 10, and anything else
	 * gives 0. Answers 2 and 1 give (10 + 5) / 2 = 7.5; an empty list gives -1.
	 */
	public double getIQ(){
		double iq = -1;
		if( rPreguntasEncuestas.size() > 0  ){
			int suma = 0;
			int aporteRespuesta;
			for( int i = 0; i < rPreguntasEncuestas.size(); i++ ){
				aporteRespuesta = 0;
				switch( rPreguntasEncuestas.get(i).getRespuesta() ){
				case 0:
					aporteRespuesta = 0;
					break;
				case 1:
					aporteRespuesta = 5;
					break;
				case 2:
					aporteRespuesta = 10;
					break;
				}
				suma += aporteRespuesta;
			}
			iq = suma / (double)rPreguntasEncuestas.size();
		}
		return iq;
	}

	/**
	 * Scores a seven-point scale where only the top three values earn points: 5 gives 5, 6 and 7
	 * give 10, and 1 to 4 or any other value give 0. Answers 7, 5 and 3 give (10 + 5 + 0) / 3 =
	 * 5.0.
	 */
	public double getIQ7Caritas(){
		double iq = -1;
		if( rPreguntasEncuestas.size() > 0  ){
			int suma = 0;
			int aporteRespuesta;
			for( int i = 0; i < rPreguntasEncuestas.size(); i++ ){
				aporteRespuesta = 0;
				switch( rPreguntasEncuestas.get(i).getRespuesta() ){
				case 5:
					aporteRespuesta = 5;
					break;
				case 6:
				case 7:
					aporteRespuesta = 10;
					break;
				}
				suma += aporteRespuesta;
			}
			iq = suma / (double)rPreguntasEncuestas.size();
		}
		return iq;
	}


}
