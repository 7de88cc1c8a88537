/*
 * Holds one open question's text, length limits, order and several required flags, filled through
 * setters or field-based parsing. Its one computed method, isObligatorio(TipoComentario), picks a
 * single flag by comment type. The three NPS-band flags are reachable only through their own
 * getters. Nothing checks the limits against each other or against an answer.
 */
package com.lansator.queopPro.dto;

import com.lansator.queopPro.TipoComentario;

/**
 * One open question of a survey. Besides the plain obligatorio flag, a question can be
 * mandatory only for one comment type or one NPS band.
 */
public class PreguntaAbiertaDTO {
	private int idPregunta;
	private String pregunta;
	/**
	 * largoMaximo and largoMinimo are stored as given, with no check that largoMinimo is at most
	 * largoMaximo; an unset limit stays 0.
	 */
	private int largoMaximo;
	private boolean obligatorio;
	private boolean obligatorioFelicitacion;
	private boolean obligatorioSugerencia;
	private boolean obligatorioReclamo;
	/**
	 * isObligatorio(TipoComentario) does not read the NPS-band flags. A caller working from an NPS
	 * score must call isObligatorioDetNps, isObligatorioNeuNps or isObligatorioProNps itself.
	 */
	private boolean obligatorioDetNps;
	private boolean obligatorioNeuNps;
	private boolean obligatorioProNps;
	private int orden;
	private String html;
	private int tipoPregunta;
	/**
	 * validar, campoInicial and itemsPAI pass through unchanged; this class reads none of them in
	 * any computed method.
	 */
	private boolean validar;
	private int largoMinimo;
	private boolean campoInicial;
	private String itemsPAI;

	public int getIdPregunta() {
		return idPregunta;
	}

	public void setIdPregunta(int idPregunta) {
		this.idPregunta = idPregunta;
	}

	public String getPregunta() {
		return pregunta;
	}

	public void setPregunta(String pregunta) {
		this.pregunta = pregunta;
	}

	public int getLargoMaximo() {
		return largoMaximo;
	}

	public void setLargoMaximo(int largoMaximo) {
		this.largoMaximo = largoMaximo;
	}

	public boolean isObligatorio() {
		return obligatorio;
	}

	public void setObligatorio(boolean obligatorio) {
		this.obligatorio = obligatorio;
	}

	public boolean isObligatorioFelicitacion() {
		return obligatorioFelicitacion;
	}

	public void setObligatorioFelicitacion(boolean obligatorioFelicitacion) {
		this.obligatorioFelicitacion = obligatorioFelicitacion;
	}

	public boolean isObligatorioSugerencia() {
		return obligatorioSugerencia;
	}

	public void setObligatorioSugerencia(boolean obligatorioSugerencia) {
		this.obligatorioSugerencia = obligatorioSugerencia;
	}

	public boolean isObligatorioReclamo() {
		return obligatorioReclamo;
	}

	public void setObligatorioReclamo(boolean obligatorioReclamo) {
		this.obligatorioReclamo = obligatorioReclamo;
	}

	public boolean isObligatorioDetNps() {
		return obligatorioDetNps;
	}

	public void setObligatorioDetNps(boolean obligatorioDetNps) {
		this.obligatorioDetNps = obligatorioDetNps;
	}

	public boolean isObligatorioNeuNps() {
		return obligatorioNeuNps;
	}

	public void setObligatorioNeuNps(boolean obligatorioNeuNps) {
		this.obligatorioNeuNps = obligatorioNeuNps;
	}

	public boolean isObligatorioProNps() {
		return obligatorioProNps;
	}

	public void setObligatorioProNps(boolean obligatorioProNps) {
		this.obligatorioProNps = obligatorioProNps;
	}

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public int getTipoPregunta() {
		return tipoPregunta;
	}

	public void setTipoPregunta(int tipoPregunta) {
		this.tipoPregunta = tipoPregunta;
	}

	public boolean isValidar() {
		return validar;
	}

	public void setValidar(boolean validar) {
		this.validar = validar;
	}

	public int getLargoMinimo() {
		return largoMinimo;
	}

	public void setLargoMinimo(int largoMinimo) {
		this.largoMinimo = largoMinimo;
	}

	public boolean isCampoInicial() {
		return campoInicial;
	}

	public void setCampoInicial(boolean campoInicial) {
		this.campoInicial = campoInicial;
	}

	public String getItemsPAI() {
		return itemsPAI;
	}

	public void setItemsPAI(String itemsPAI) {
		this.itemsPAI = itemsPAI;
	}

	/**
	 * Whether the question must be answered for the comment type that the customer gave; with
	 * none it follows the plain obligatorio flag.
	 */
	public boolean isObligatorio(TipoComentario tipo) {
		// tipo must not be null, because a switch on a null enum throws NullPointerException
		// before any case is tried.
		switch (tipo) {
			case Felicitacion:
				return obligatorioFelicitacion;
			case Sugerencia:
				return obligatorioSugerencia;
			case Reclamo:
				return obligatorioReclamo;
			default:
				// Any constant other than the three above lands here. For those three, the plain
				// flag is ignored: obligatorio true with obligatorioReclamo false gives false for
				// Reclamo, and obligatorio false with obligatorioReclamo true gives true.
				return obligatorio;
		}
	}
}
