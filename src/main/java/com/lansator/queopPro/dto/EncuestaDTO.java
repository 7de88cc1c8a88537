/*
 * Holds one survey's settings as plain private fields, plus six child arrays and one nested
 * multiple-choice question. Most fields have a getter and a setter; logoBitmap has only a setter.
 * Values come in through setters or field-based parsing and go out unchanged through getters, and
 * no setter validates or converts anything. Only two methods compute a result: isBienvenida checks
 * the welcome text, and isObligatorioFirmaCliente turns an int flag into a boolean. Getters hand
 * back the stored arrays themselves, so writing into a returned array changes the survey.
 */
package com.lansator.queopPro.dto;

import android.graphics.Bitmap;

/**
 * A survey as the service sends it (Gson maps the JSON keys to these field names) and as
 * EncuestaDBO stores it. The child arrays start empty, so a survey without children still saves;
 * logoBitmap is transient and never travels to or from the service.
 */
public class EncuestaDTO {
	/**
	 * A plain int, so it stays 0 until it is set or parsed, and a 0 here looks the same as a value
	 * that never arrived.
	 */
	private int idEncuesta;
	private String nombre;
	private String bienvenida;
	private String despedida;
	private int maximo;
	/**
	 * buzon, nps and dc are booleans. The esObligatorio values and the other ints are kept as raw
	 * numbers, and only esObligatorioFirmaCliente gets a boolean view.
	 */
	private boolean buzon;
	/**
	 * The logo in text form, as received. setLogo does not touch logoBitmap, so after logo changes
	 * the decoded bitmap stays the old one until setLogoBitmap is called again.
	 */
	private String logo;
	/**
	 * Transient, so a default Gson neither writes nor reads it. After parsing it is null until
	 * setLogoBitmap fills it.
	 */
	private transient Bitmap logoBitmap;
	/**
	 * nps and tipoNps are independent fields. Nothing here clears tipoNps or the NPS texts when
	 * nps is false.
	 */
	private boolean nps;
	private int tipoNps;
	/**
	 * Field names are the JSON keys, so their mixed casing must stay as it is. Renaming
	 * preguntaNPS to preguntaNps would leave it null after parsing, and the same holds for
	 * esObligatorioNPS and esObligatorioPrincipalDC.
	 */
	private String preguntaNPS;
	private String preguntaPromotor;
	private String preguntaNeutro;
	private String preguntaDetractor;
	/**
	 * Kept apart from the bienvenida text. isBienvenida looks only at the text, so a nonzero
	 * tipoBienvenida with blank text still reports no welcome.
	 */
	private int tipoBienvenida;
	private String preguntaBuzon;
	private String preguntaCampos;
	private int tipoEncuesta;
	private int version;
	private int idioma;
	private int timeoutReinicio;
	/**
	 * tieneTerminos is an int kept apart from the terminos text, and nothing here ties the two
	 * together. A survey can carry text with tieneTerminos at 0, or the reverse.
	 */
	private int tieneTerminos;
	private String terminos;
	private int tipoIconos;
	private int npsPrimero;
	private int directoSug;
	/**
	 * The dc group, tipoDc through textoMaximoDc, is stored whether or not dc is true. Setting dc
	 * to false leaves those values in place.
	 */
	private boolean dc;
	private int tipoDc;
	private String preguntaDc;
	private String preguntaPromotorDc;
	private String preguntaNeutroDc;
	private String preguntaDetractorDc;
	private int tipoSelectorDc;
	private String preguntaOtroPromotorDc;
	private String preguntaOtroNeutroDc;
	private String preguntaOtroDetractorDc;
	private String textoMinimoDc;
	private String textoMaximoDc;
	private String firmaCliente;
	/**
	 * Read as a boolean only through isObligatorioFirmaCliente, which accepts nothing but the
	 * exact value 1.
	 */
	private int esObligatorioFirmaCliente;
	private String mensajeFirma;
	private int esObligatorioNPS;
	private int esObligatorioPrincipalDC;
	private int esObligatorioDC;
	private String despedidaNeutro;
	private String despedidaNegativo;
	private String despedidaSugerencia;
	private String despedidaReclamo;
	private String textoMinimoNps;
	private String textoMaximoNps;
	private int moduloOmitirISN;
	/**
	 * There are two fixed slots of terms, suffix 1 and suffix 2. Each has an id, a text, an
	 * obligatorio value, a start and end position and a URL. A third slot would need new fields,
	 * new accessors and matching input keys.
	 */
	private int terminosV2Id1;
	private String terminosV2Texto1;
	private int terminosV2Obligatorio1;
	/**
	 * Inicio and Fin are stored as given, with no check that Inicio is at most Fin or that both
	 * fall inside terminosV2Texto1. Code that cuts the text with them has to check the range
	 * itself.
	 */
	private int terminosV2InicioHipervinculo1;
	private int terminosV2FinHipervinculo1;
	private String terminosV2Url1;
	private int terminosV2Id2;
	private String terminosV2Texto2;
	private int terminosV2Obligatorio2;
	private int terminosV2InicioHipervinculo2;
	private int terminosV2FinHipervinculo2;
	private String terminosV2Url2;
	private int cambioSesionApp;
	/**
	 * ListadoEncuestasDTO and KeepAliveDTO also carry idAsignacion, and this class does not check
	 * that the values agree.
	 */
	private int idAsignacion;
	/**
	 * The setters accept null and store it, replacing the empty default, and an explicit JSON null
	 * for a key does the same. A loop over a getter is therefore only safe from null while nothing
	 * has stored null.
	 */
	private RedirectFSRDTO[] redirFSR = new RedirectFSRDTO[0];
	private PreguntaEncuestaDTO[] preguntasEncuesta = new PreguntaEncuestaDTO[0];
	private PreguntaAbiertaDTO[] preguntasAbiertas = new PreguntaAbiertaDTO[0];
	private ItemDobleClickDTO[] itemsDobleClick = new ItemDobleClickDTO[0];
	private ItemBuzonDTO[] itemsBuzon = new ItemBuzonDTO[0];
	private OrdenComponentesDTO[] ordenComponentes = new OrdenComponentesDTO[0];
	/**
	 * Unlike the arrays, preguntaMultiple has no default. It stays null unless it is set or
	 * present in the input, so callers must check it before use.
	 */
	private PreguntaMultipleDTO preguntaMultiple;

	public int getIdEncuesta() {
		return idEncuesta;
	}

	public void setIdEncuesta(int idEncuesta) {
		this.idEncuesta = idEncuesta;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getBienvenida() {
		return bienvenida;
	}

	public void setBienvenida(String bienvenida) {
		this.bienvenida = bienvenida;
	}

	public String getDespedida() {
		return despedida;
	}

	public void setDespedida(String despedida) {
		this.despedida = despedida;
	}

	public int getMaximo() {
		return maximo;
	}

	public void setMaximo(int maximo) {
		this.maximo = maximo;
	}

	public boolean isBuzon() {
		return buzon;
	}

	public void setBuzon(boolean buzon) {
		this.buzon = buzon;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * This setter is the only accessor for logoBitmap; the class declares no getter for it.
	 */
	public void setLogoBitmap(Bitmap logoBitmap) {
		this.logoBitmap = logoBitmap;
	}

	public boolean isNps() {
		return nps;
	}

	public void setNps(boolean nps) {
		this.nps = nps;
	}

	public int getTipoNps() {
		return tipoNps;
	}

	public void setTipoNps(int tipoNps) {
		this.tipoNps = tipoNps;
	}

	public String getPreguntaNPS() {
		return preguntaNPS;
	}

	public void setPreguntaNPS(String preguntaNPS) {
		this.preguntaNPS = preguntaNPS;
	}

	public String getPreguntaPromotor() {
		return preguntaPromotor;
	}

	public void setPreguntaPromotor(String preguntaPromotor) {
		this.preguntaPromotor = preguntaPromotor;
	}

	public String getPreguntaNeutro() {
		return preguntaNeutro;
	}

	public void setPreguntaNeutro(String preguntaNeutro) {
		this.preguntaNeutro = preguntaNeutro;
	}

	public String getPreguntaDetractor() {
		return preguntaDetractor;
	}

	public void setPreguntaDetractor(String preguntaDetractor) {
		this.preguntaDetractor = preguntaDetractor;
	}

	public int getTipoBienvenida() {
		return tipoBienvenida;
	}

	public void setTipoBienvenida(int tipoBienvenida) {
		this.tipoBienvenida = tipoBienvenida;
	}

	public String getPreguntaBuzon() {
		return preguntaBuzon;
	}

	public void setPreguntaBuzon(String preguntaBuzon) {
		this.preguntaBuzon = preguntaBuzon;
	}

	public String getPreguntaCampos() {
		return preguntaCampos;
	}

	public void setPreguntaCampos(String preguntaCampos) {
		this.preguntaCampos = preguntaCampos;
	}

	public int getTipoEncuesta() {
		return tipoEncuesta;
	}

	public void setTipoEncuesta(int tipoEncuesta) {
		this.tipoEncuesta = tipoEncuesta;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getIdioma() {
		return idioma;
	}

	public void setIdioma(int idioma) {
		this.idioma = idioma;
	}

	public int getTimeoutReinicio() {
		return timeoutReinicio;
	}

	public void setTimeoutReinicio(int timeoutReinicio) {
		this.timeoutReinicio = timeoutReinicio;
	}

	public int getTieneTerminos() {
		return tieneTerminos;
	}

	public void setTieneTerminos(int tieneTerminos) {
		this.tieneTerminos = tieneTerminos;
	}

	public String getTerminos() {
		return terminos;
	}

	public void setTerminos(String terminos) {
		this.terminos = terminos;
	}

	public int getTipoIconos() {
		return tipoIconos;
	}

	public void setTipoIconos(int tipoIconos) {
		this.tipoIconos = tipoIconos;
	}

	public int getNpsPrimero() {
		return npsPrimero;
	}

	public void setNpsPrimero(int npsPrimero) {
		this.npsPrimero = npsPrimero;
	}

	public int getDirectoSug() {
		return directoSug;
	}

	public void setDirectoSug(int directoSug) {
		this.directoSug = directoSug;
	}

	public boolean isDc() {
		return dc;
	}

	public void setDc(boolean dc) {
		this.dc = dc;
	}

	public int getTipoDc() {
		return tipoDc;
	}

	public void setTipoDc(int tipoDc) {
		this.tipoDc = tipoDc;
	}

	public String getPreguntaDc() {
		return preguntaDc;
	}

	public void setPreguntaDc(String preguntaDc) {
		this.preguntaDc = preguntaDc;
	}

	public String getPreguntaPromotorDc() {
		return preguntaPromotorDc;
	}

	public void setPreguntaPromotorDc(String preguntaPromotorDc) {
		this.preguntaPromotorDc = preguntaPromotorDc;
	}

	public String getPreguntaNeutroDc() {
		return preguntaNeutroDc;
	}

	public void setPreguntaNeutroDc(String preguntaNeutroDc) {
		this.preguntaNeutroDc = preguntaNeutroDc;
	}

	public String getPreguntaDetractorDc() {
		return preguntaDetractorDc;
	}

	public void setPreguntaDetractorDc(String preguntaDetractorDc) {
		this.preguntaDetractorDc = preguntaDetractorDc;
	}

	public int getTipoSelectorDc() {
		return tipoSelectorDc;
	}

	public void setTipoSelectorDc(int tipoSelectorDc) {
		this.tipoSelectorDc = tipoSelectorDc;
	}

	public String getPreguntaOtroPromotorDc() {
		return preguntaOtroPromotorDc;
	}

	public void setPreguntaOtroPromotorDc(String preguntaOtroPromotorDc) {
		this.preguntaOtroPromotorDc = preguntaOtroPromotorDc;
	}

	public String getPreguntaOtroNeutroDc() {
		return preguntaOtroNeutroDc;
	}

	public void setPreguntaOtroNeutroDc(String preguntaOtroNeutroDc) {
		this.preguntaOtroNeutroDc = preguntaOtroNeutroDc;
	}

	public String getPreguntaOtroDetractorDc() {
		return preguntaOtroDetractorDc;
	}

	public void setPreguntaOtroDetractorDc(String preguntaOtroDetractorDc) {
		this.preguntaOtroDetractorDc = preguntaOtroDetractorDc;
	}

	public String getTextoMinimoDc() {
		return textoMinimoDc;
	}

	public void setTextoMinimoDc(String textoMinimoDc) {
		this.textoMinimoDc = textoMinimoDc;
	}

	public String getTextoMaximoDc() {
		return textoMaximoDc;
	}

	public void setTextoMaximoDc(String textoMaximoDc) {
		this.textoMaximoDc = textoMaximoDc;
	}

	public String getFirmaCliente() {
		return firmaCliente;
	}

	public void setFirmaCliente(String firmaCliente) {
		this.firmaCliente = firmaCliente;
	}

	public int getEsObligatorioFirmaCliente() {
		return esObligatorioFirmaCliente;
	}

	public void setEsObligatorioFirmaCliente(int esObligatorioFirmaCliente) {
		this.esObligatorioFirmaCliente = esObligatorioFirmaCliente;
	}

	public String getMensajeFirma() {
		return mensajeFirma;
	}

	public void setMensajeFirma(String mensajeFirma) {
		this.mensajeFirma = mensajeFirma;
	}

	public int getEsObligatorioNPS() {
		return esObligatorioNPS;
	}

	public void setEsObligatorioNPS(int esObligatorioNPS) {
		this.esObligatorioNPS = esObligatorioNPS;
	}

	public int getEsObligatorioPrincipalDC() {
		return esObligatorioPrincipalDC;
	}

	public void setEsObligatorioPrincipalDC(int esObligatorioPrincipalDC) {
		this.esObligatorioPrincipalDC = esObligatorioPrincipalDC;
	}

	public int getEsObligatorioDC() {
		return esObligatorioDC;
	}

	public void setEsObligatorioDC(int esObligatorioDC) {
		this.esObligatorioDC = esObligatorioDC;
	}

	public String getDespedidaNeutro() {
		return despedidaNeutro;
	}

	public void setDespedidaNeutro(String despedidaNeutro) {
		this.despedidaNeutro = despedidaNeutro;
	}

	public String getDespedidaNegativo() {
		return despedidaNegativo;
	}

	public void setDespedidaNegativo(String despedidaNegativo) {
		this.despedidaNegativo = despedidaNegativo;
	}

	public String getDespedidaSugerencia() {
		return despedidaSugerencia;
	}

	public void setDespedidaSugerencia(String despedidaSugerencia) {
		this.despedidaSugerencia = despedidaSugerencia;
	}

	public String getDespedidaReclamo() {
		return despedidaReclamo;
	}

	public void setDespedidaReclamo(String despedidaReclamo) {
		this.despedidaReclamo = despedidaReclamo;
	}

	public String getTextoMinimoNps() {
		return textoMinimoNps;
	}

	public void setTextoMinimoNps(String textoMinimoNps) {
		this.textoMinimoNps = textoMinimoNps;
	}

	public String getTextoMaximoNps() {
		return textoMaximoNps;
	}

	public void setTextoMaximoNps(String textoMaximoNps) {
		this.textoMaximoNps = textoMaximoNps;
	}

	public int getModuloOmitirISN() {
		return moduloOmitirISN;
	}

	public void setModuloOmitirISN(int moduloOmitirISN) {
		this.moduloOmitirISN = moduloOmitirISN;
	}

	public int getTerminosV2Id1() {
		return terminosV2Id1;
	}

	public void setTerminosV2Id1(int terminosV2Id1) {
		this.terminosV2Id1 = terminosV2Id1;
	}

	public String getTerminosV2Texto1() {
		return terminosV2Texto1;
	}

	public void setTerminosV2Texto1(String terminosV2Texto1) {
		this.terminosV2Texto1 = terminosV2Texto1;
	}

	public int getTerminosV2Obligatorio1() {
		return terminosV2Obligatorio1;
	}

	public void setTerminosV2Obligatorio1(int terminosV2Obligatorio1) {
		this.terminosV2Obligatorio1 = terminosV2Obligatorio1;
	}

	public int getTerminosV2InicioHipervinculo1() {
		return terminosV2InicioHipervinculo1;
	}

	public void setTerminosV2InicioHipervinculo1(int terminosV2InicioHipervinculo1) {
		this.terminosV2InicioHipervinculo1 = terminosV2InicioHipervinculo1;
	}

	public int getTerminosV2FinHipervinculo1() {
		return terminosV2FinHipervinculo1;
	}

	public void setTerminosV2FinHipervinculo1(int terminosV2FinHipervinculo1) {
		this.terminosV2FinHipervinculo1 = terminosV2FinHipervinculo1;
	}

	public String getTerminosV2Url1() {
		return terminosV2Url1;
	}

	public void setTerminosV2Url1(String terminosV2Url1) {
		this.terminosV2Url1 = terminosV2Url1;
	}

	public int getTerminosV2Id2() {
		return terminosV2Id2;
	}

	public void setTerminosV2Id2(int terminosV2Id2) {
		this.terminosV2Id2 = terminosV2Id2;
	}

	public String getTerminosV2Texto2() {
		return terminosV2Texto2;
	}

	public void setTerminosV2Texto2(String terminosV2Texto2) {
		this.terminosV2Texto2 = terminosV2Texto2;
	}

	public int getTerminosV2Obligatorio2() {
		return terminosV2Obligatorio2;
	}

	public void setTerminosV2Obligatorio2(int terminosV2Obligatorio2) {
		this.terminosV2Obligatorio2 = terminosV2Obligatorio2;
	}

	public int getTerminosV2InicioHipervinculo2() {
		return terminosV2InicioHipervinculo2;
	}

	public void setTerminosV2InicioHipervinculo2(int terminosV2InicioHipervinculo2) {
		this.terminosV2InicioHipervinculo2 = terminosV2InicioHipervinculo2;
	}

	public int getTerminosV2FinHipervinculo2() {
		return terminosV2FinHipervinculo2;
	}

	public void setTerminosV2FinHipervinculo2(int terminosV2FinHipervinculo2) {
		this.terminosV2FinHipervinculo2 = terminosV2FinHipervinculo2;
	}

	public String getTerminosV2Url2() {
		return terminosV2Url2;
	}

	public void setTerminosV2Url2(String terminosV2Url2) {
		this.terminosV2Url2 = terminosV2Url2;
	}

	public int getCambioSesionApp() {
		return cambioSesionApp;
	}

	public void setCambioSesionApp(int cambioSesionApp) {
		this.cambioSesionApp = cambioSesionApp;
	}

	public int getIdAsignacion() {
		return idAsignacion;
	}

	public void setIdAsignacion(int idAsignacion) {
		this.idAsignacion = idAsignacion;
	}

	/**
	 * Returns the stored array, not a copy, so writing to an element of the result changes this
	 * survey.
	 */
	public RedirectFSRDTO[] getRedirFSR() {
		return redirFSR;
	}

	/**
	 * Keeps the caller's array by reference, so later changes the caller makes to it show here
	 * too.
	 */
	public void setRedirFSR(RedirectFSRDTO[] redirFSR) {
		this.redirFSR = redirFSR;
	}

	public PreguntaEncuestaDTO[] getPreguntasEncuesta() {
		return preguntasEncuesta;
	}

	public void setPreguntasEncuesta(PreguntaEncuestaDTO[] preguntasEncuesta) {
		this.preguntasEncuesta = preguntasEncuesta;
	}

	public PreguntaAbiertaDTO[] getPreguntasAbiertas() {
		return preguntasAbiertas;
	}

	public void setPreguntasAbiertas(PreguntaAbiertaDTO[] preguntasAbiertas) {
		this.preguntasAbiertas = preguntasAbiertas;
	}

	public ItemDobleClickDTO[] getItemsDobleClick() {
		return itemsDobleClick;
	}

	public void setItemsDobleClick(ItemDobleClickDTO[] itemsDobleClick) {
		this.itemsDobleClick = itemsDobleClick;
	}

	public ItemBuzonDTO[] getItemsBuzon() {
		return itemsBuzon;
	}

	public void setItemsBuzon(ItemBuzonDTO[] itemsBuzon) {
		this.itemsBuzon = itemsBuzon;
	}

	public OrdenComponentesDTO[] getOrdenComponentes() {
		return ordenComponentes;
	}

	public void setOrdenComponentes(OrdenComponentesDTO[] ordenComponentes) {
		this.ordenComponentes = ordenComponentes;
	}

	/**
	 * May return null; see the field.
	 */
	public PreguntaMultipleDTO getPreguntaMultiple() {
		return preguntaMultiple;
	}

	public void setPreguntaMultiple(PreguntaMultipleDTO preguntaMultiple) {
		this.preguntaMultiple = preguntaMultiple;
	}

	/**
	 * A survey has a welcome page when it carries welcome text.
	 */
	public boolean isBienvenida() {
		// Null and whitespace-only text both count as no welcome: null gives false, three spaces
		// trim to empty and give false, and " Hola " gives true. getBienvenida still returns the
		// untrimmed text.
		return bienvenida != null && !bienvenida.trim().isEmpty();
	}

	public boolean isObligatorioFirmaCliente() {
		// Only exactly 1 means mandatory. 0 gives false, and so does any other number such as 2 or
		// -1.
		return esObligatorioFirmaCliente == 1;
	}
}
