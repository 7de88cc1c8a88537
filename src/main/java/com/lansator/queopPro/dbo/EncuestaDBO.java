/*
 * Stores downloaded surveys in local SQLite tables, rebuilds them, and keeps completed answers
 * until they are uploaded. Saving a survey writes one encuesta row and then child rows keyed by
 * the survey id: redirects, closed and open questions, double-click items, mailbox items,
 * component order, and one multiple-choice question with its options. getEncuestaById reads the
 * same tables back. usuarioEncuesta links users to surveys through a hash that getEncuestaByHash
 * resolves. Answers go into respuesta, with child rows keyed by the local row id, and stay pending
 * until actualizaRespuestaIdServidor stamps a server id on them.
 */
package com.lansator.queopPro.dbo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.ItemBuzonDTO;
import com.lansator.queopPro.dto.ItemDobleClickDTO;
import com.lansator.queopPro.dto.ListadoEncuestasDTO;
import com.lansator.queopPro.dto.OpcionPreguntaMultipleDTO;
import com.lansator.queopPro.dto.OrdenComponentesDTO;
import com.lansator.queopPro.dto.PreguntaAbiertaDTO;
import com.lansator.queopPro.dto.PreguntaEncuestaDTO;
import com.lansator.queopPro.dto.PreguntaMultipleDTO;
import com.lansator.queopPro.dto.RedirectFSRDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.dto.RespuestaDcDTO;
import com.lansator.queopPro.dto.RespuestaNpsDTO;
import com.lansator.queopPro.dto.RespuestaPreguntaAbiertaDTO;
import com.lansator.queopPro.dto.RespuestaPreguntaEncuestaDTO;
import com.lansator.queopPro.dto.RespuestaPreguntaMultiple;
import com.lansator.queopPro.dto.UsuarioDTO;
import com.lansator.queopPro.helper.ValidadorUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds only static methods and no fields, so callers need no instance. All state lives in the
 * database, which every method reaches through Conexion.getInstance(context).getWritableDatabase()
 * on each call. When that returns null the method does nothing and returns its empty default, such
 * as null, 0 or an empty list.
 */
public class EncuestaDBO {

    /**
     * Saves a survey with all its child rows, then assigns it to the user. The arrays from
     * getRedirFSR, getPreguntasEncuesta, getPreguntasAbiertas and getItemsBuzon must be non-null,
     * and so must getItemsDobleClick when isDc is true. A null array throws inside the try, the
     * catch logs it, and the later child tables are skipped. No transaction wraps these inserts,
     * so rows written before an exception stay in the database.
     */
    public static void guardaEncuesta(EncuestaDTO restEncuesta, UsuarioDTO restUsuario, ListadoEncuestasDTO restListado, Context context) {
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        if (m_Conexion != null) {
            // One ContentValues instance carries the survey row and is then reused for every child
            // row. Each child insert starts with clear(), so no survey column or column from an
            // earlier child leaks into the next row.
            ContentValues cv = new ContentValues();
            cv.put("idEncuesta", restEncuesta.getIdEncuesta());
            cv.put("nombre", restEncuesta.getNombre());
            cv.put("bienvenida", restEncuesta.getBienvenida());
            cv.put("despedida", restEncuesta.getDespedida());
            cv.put("maximo", restEncuesta.getMaximo());
            // These booleans are put as Boolean values, which Android stores as 1 or 0.
            // getEncuestaById reads isBuzon back with > 0 and reads nps and dc with == 1, and both
            // tests agree on 0 and 1.
            cv.put("isBuzon", restEncuesta.isBuzon());
            cv.put("dc", restEncuesta.isDc());
            cv.put("tipoDc", restEncuesta.getTipoDc());
            cv.put("preguntaDc", restEncuesta.getPreguntaDc());
            cv.put("preguntaPromotorDc", restEncuesta.getPreguntaPromotorDc());
            cv.put("preguntaNeutroDc", restEncuesta.getPreguntaNeutroDc());
            cv.put("preguntaDetractorDc", restEncuesta.getPreguntaDetractorDc());
            cv.put("tipoSelectorDc", restEncuesta.getTipoSelectorDc());
            cv.put("preguntaOtroPromotorDc", restEncuesta.getPreguntaOtroPromotorDc());
            cv.put("preguntaOtroNeutroDc", restEncuesta.getPreguntaOtroNeutroDc());
            cv.put("preguntaOtroDetractorDc", restEncuesta.getPreguntaOtroDetractorDc());
            cv.put("textoMinimoDc", restEncuesta.getTextoMinimoDc());
            cv.put("textoMaximoDc", restEncuesta.getTextoMaximoDc());
            cv.put("textoMinimoNps", restEncuesta.getTextoMinimoNps());
            cv.put("textoMaximoNps", restEncuesta.getTextoMaximoNps());
            cv.put("nps", restEncuesta.isNps());
            cv.put("tipoNps", restEncuesta.getTipoNps());
            cv.put("preguntaNps", restEncuesta.getPreguntaNPS());
            cv.put("preguntaPromotor", restEncuesta.getPreguntaPromotor());
            cv.put("preguntaNeutro", restEncuesta.getPreguntaNeutro());
            cv.put("preguntaDetractor", restEncuesta.getPreguntaDetractor());
            cv.put("tipoBienvenida", restEncuesta.getTipoBienvenida());
            cv.put("preguntaBuzon", restEncuesta.getPreguntaBuzon());
            cv.put("preguntaCampos", restEncuesta.getPreguntaCampos());
            cv.put("tipoEncuesta", restEncuesta.getTipoEncuesta());
            cv.put("version", restEncuesta.getVersion());
            cv.put("idioma", restEncuesta.getIdioma());
            cv.put("timeoutReinicio", restEncuesta.getTimeoutReinicio());
            cv.put("tieneTerminos", restEncuesta.getTieneTerminos());
            cv.put("terminos", restEncuesta.getTerminos());
            cv.put("tipoIconos", restEncuesta.getTipoIconos());
            cv.put("npsPrimero", restEncuesta.getNpsPrimero());
            cv.put("directoSug", restEncuesta.getDirectoSug());
            cv.put("firmaCliente", restEncuesta.getFirmaCliente());
            cv.put("esObligatorioFirmaCliente", restEncuesta.getEsObligatorioFirmaCliente());
            cv.put("mensajeFirma", restEncuesta.getMensajeFirma());
            cv.put("esObligatorioNPS", restEncuesta.getEsObligatorioNPS());
            cv.put("esObligatorioPrincipalDC", restEncuesta.getEsObligatorioPrincipalDC());
            cv.put("esObligatorioDC", restEncuesta.getEsObligatorioDC());
            cv.put("despedidaNeutro", restEncuesta.getDespedidaNeutro());
            cv.put("despedidaNegativo", restEncuesta.getDespedidaNegativo());
            cv.put("despedidaSugerencia", restEncuesta.getDespedidaSugerencia());
            cv.put("despedidaReclamo", restEncuesta.getDespedidaReclamo());
            cv.put("moduloOmitirISN", restEncuesta.getModuloOmitirISN());
            cv.put("terminosV2Id1", restEncuesta.getTerminosV2Id1());
            cv.put("terminosV2Texto1", restEncuesta.getTerminosV2Texto1());
            cv.put("terminosV2Obligatorio1", restEncuesta.getTerminosV2Obligatorio1());
            cv.put("terminosV2InicioHipervinculo1", restEncuesta.getTerminosV2InicioHipervinculo1());
            cv.put("terminosV2FinHipervinculo1", restEncuesta.getTerminosV2FinHipervinculo1());
            cv.put("terminosV2Url1", restEncuesta.getTerminosV2Url1());
            cv.put("terminosV2Id2", restEncuesta.getTerminosV2Id2());
            cv.put("terminosV2Texto2", restEncuesta.getTerminosV2Texto2());
            cv.put("terminosV2Obligatorio2", restEncuesta.getTerminosV2Obligatorio2());
            cv.put("terminosV2InicioHipervinculo2", restEncuesta.getTerminosV2InicioHipervinculo2());
            cv.put("terminosV2FinHipervinculo2", restEncuesta.getTerminosV2FinHipervinculo2());
            cv.put("terminosV2Url2", restEncuesta.getTerminosV2Url2());
            cv.put("cambioSesionApp", restEncuesta.getCambioSesionApp());
            //logo
            try {
                // Only a NullPointerException from a missing logo is absorbed here. Any other
                // exception that decode throws escapes the method before the survey row is
                // inserted and before asignaEncuesta runs.
                cv.put("logo", Base64.decode(restEncuesta.getLogo(), Base64.DEFAULT));
            } catch (NullPointerException e) {
                // Si el logo viene nulo simplemente no se coloca
                e.printStackTrace();
            }
            try {
                // insertOrThrow reports a failed survey insert by throwing into the catch below
                // instead of returning -1. The child inserts are then never reached, so no child
                // rows are written for a survey whose main row is missing.
                long resultado = m_Conexion.insertOrThrow("encuesta", null, cv);
                if (resultado != -1) {
                    //Guardamos los URL de los redirect
                    for (int i = 0; i < restEncuesta.getRedirFSR().length; i++) {
                        cv.clear();
                        // The redirect table keys rows by id_encuesta, while most other child
                        // tables use idEncuesta. The read in getEncuestaById and the delete in
                        // eliminarEncuestaById must use the same spelling.
                        cv.put("id_encuesta", restEncuesta.getIdEncuesta());
                        cv.put("id_boton", restEncuesta.getRedirFSR()[i].getId_boton());
                        cv.put("url", restEncuesta.getRedirFSR()[i].getUrl());
                        cv.put("elementoReturn", restEncuesta.getRedirFSR()[i].getToken());
                        resultado = m_Conexion.insert("URL_REDIRECT_FSR", null, cv);
                    }
                    //Preguntas cerradas
                    for (int i = 0; i < restEncuesta.getPreguntasEncuesta().length; i++) {
                        cv.clear();
                        cv.put("idPregunta", restEncuesta.getPreguntasEncuesta()[i].getIdPregunta());
                        cv.put("idEncuesta", restEncuesta.getIdEncuesta());
                        cv.put("pregunta", restEncuesta.getPreguntasEncuesta()[i].getPregunta());
                        // Question flags are stored as explicit 1 or 0. getEncuestaById turns fija
                        // back into a boolean with == 1, so any other stored value would read as
                        // false.
                        cv.put("fija", restEncuesta.getPreguntasEncuesta()[i].isFija() ? 1 : 0);
                        cv.put("orden", restEncuesta.getPreguntasEncuesta()[i].getOrden());
                        cv.put("noAplica", restEncuesta.getPreguntasEncuesta()[i].getNoAplica());
                        cv.put("textoMinimo", restEncuesta.getPreguntasEncuesta()[i].getTextoMinimo());
                        cv.put("textoMaximo", restEncuesta.getPreguntasEncuesta()[i].getTextoMaximo());
                        resultado = m_Conexion.insert("preguntaEncuesta", null, cv);
                    }
                    //Preguntas abiertas
                    for (int i = 0; i < restEncuesta.getPreguntasAbiertas().length; i++) {
                        cv.clear();
                        cv.put("idPregunta", restEncuesta.getPreguntasAbiertas()[i].getIdPregunta());
                        cv.put("idEncuesta", restEncuesta.getIdEncuesta());
                        cv.put("pregunta", restEncuesta.getPreguntasAbiertas()[i].getPregunta());
                        cv.put("largoMaximo", restEncuesta.getPreguntasAbiertas()[i].getLargoMaximo());
                        // Open-question flags are also stored as explicit 1 or 0. On read, the
                        // obligatorio flags are tested with > 0, while validar and esCampoInicial
                        // are tested with == 1.
                        cv.put("esObligatorio", restEncuesta.getPreguntasAbiertas()[i].isObligatorio() ? 1 : 0);
                        cv.put("esObligatorioFelicitacion", restEncuesta.getPreguntasAbiertas()[i].isObligatorioFelicitacion() ? 1 : 0);
                        cv.put("esObligatorioSugerencia", restEncuesta.getPreguntasAbiertas()[i].isObligatorioSugerencia() ? 1 : 0);
                        cv.put("esObligatorioReclamo", restEncuesta.getPreguntasAbiertas()[i].isObligatorioReclamo() ? 1 : 0);
                        cv.put("esObligatorioDetNps", restEncuesta.getPreguntasAbiertas()[i].isObligatorioDetNps() ? 1 : 0);
                        cv.put("esObligatorioNeuNps", restEncuesta.getPreguntasAbiertas()[i].isObligatorioNeuNps() ? 1 : 0);
                        cv.put("esObligatorioProNps", restEncuesta.getPreguntasAbiertas()[i].isObligatorioProNps() ? 1 : 0);
                        cv.put("orden", restEncuesta.getPreguntasAbiertas()[i].getOrden());
                        cv.put("html", restEncuesta.getPreguntasAbiertas()[i].getHtml());
                        cv.put("tipoPregunta", restEncuesta.getPreguntasAbiertas()[i].getTipoPregunta());
                        cv.put("validar", restEncuesta.getPreguntasAbiertas()[i].isValidar() ? 1 : 0);
                        cv.put("largoMinimo", restEncuesta.getPreguntasAbiertas()[i].getLargoMinimo());
                        cv.put("esCampoInicial", restEncuesta.getPreguntasAbiertas()[i].isCampoInicial() ? 1 : 0);
                        cv.put("itemsPAI", restEncuesta.getPreguntasAbiertas()[i].getItemsPAI());
                        resultado = m_Conexion.insert("preguntaAbierta", null, cv);
                    }
                    //Doble click
                    if (restEncuesta.isDc()) {
                        for (int i = 0; i < restEncuesta.getItemsDobleClick().length; i++) {
                            cv.clear();
                            cv.put("ie", restEncuesta.getItemsDobleClick()[i].getIe());
                            cv.put("idEncuesta", restEncuesta.getIdEncuesta());
                            cv.put("tipo", restEncuesta.getItemsDobleClick()[i].getTipo());
                            cv.put("id", restEncuesta.getItemsDobleClick()[i].getId());
                            cv.put("texto", restEncuesta.getItemsDobleClick()[i].getTexto());
                            // A null or undecodable image throws inside the try. The catch then
                            // stops at this item, so every later child table in this method stays
                            // unwritten for the survey: mailbox, component order and multiple
                            // choice.
                            cv.put("imagen", Base64.decode(restEncuesta.getItemsDobleClick()[i].getImagen(), Base64.DEFAULT));
                            cv.put("temp", restEncuesta.getItemsDobleClick()[i].getTemp());
                            resultado = m_Conexion.insert("encuestaDobleClick", null, cv);
                        }
                    }
                    //Buzon.
                    for (int i = 0; i < restEncuesta.getItemsBuzon().length; i++) {
                        cv.clear();
                        // Mailbox rows take the survey id from each item rather than from
                        // restEncuesta. getEncuestaById and eliminarEncuestaById select by the
                        // survey's id, so they find only the items whose own idEncuesta matches
                        // it.
                        cv.put("idEncuesta", restEncuesta.getItemsBuzon()[i].getIdEncuesta());
                        cv.put("idTipo", restEncuesta.getItemsBuzon()[i].getIdTipo());
                        cv.put("nomTipo", restEncuesta.getItemsBuzon()[i].getNomTipo());
                        cv.put("nomTipoPlural", restEncuesta.getItemsBuzon()[i].getNomTipoPlural());
                        cv.put("categoria", restEncuesta.getItemsBuzon()[i].getCategoria());
                        cv.put("imagen", Base64.decode(restEncuesta.getItemsBuzon()[i].getImagen(), Base64.DEFAULT));
                        cv.put("tipoIngles", restEncuesta.getItemsBuzon()[i].getTipoIngles());
                        cv.put("tipoPortugues", restEncuesta.getItemsBuzon()[i].getTipoPortugues());
                        cv.put("articulo", restEncuesta.getItemsBuzon()[i].getArticulo());
                        resultado = m_Conexion.insert("buzon", null, cv);
                    }
                    // Component order is optional here, and a null array skips this block. Each
                    // row takes id_encuesta from its own item, as the mailbox rows do, so only
                    // rows that match the survey id are found later.
                    if(restEncuesta.getOrdenComponentes() != null) {
                        for (int i = 0; i < restEncuesta.getOrdenComponentes().length; i++) {
                            cv.clear();
                            cv.put("id_encuesta", restEncuesta.getOrdenComponentes()[i].getId_encuesta());
                            cv.put("orden", restEncuesta.getOrdenComponentes()[i].getOrden());
                            cv.put("id_componente", restEncuesta.getOrdenComponentes()[i].getId_componente());
                            resultado = m_Conexion.insert("ordenComponentes", null, cv);
                        }
                    }
                    // At most one multiple-choice question is written per survey. Its options are
                    // linked by idPreguntaMultiple, not by the survey id, which is why
                    // eliminarEncuestaById has to load the options and delete them one by one by
                    // option id.
                    if(restEncuesta.getPreguntaMultiple() != null){
                        cv.clear();
                        cv.put("idPreguntaMultiple",restEncuesta.getPreguntaMultiple().getIdPreguntaMultiple());
                        cv.put("idEncuesta", restEncuesta.getIdEncuesta());
                        cv.put("pregunta",restEncuesta.getPreguntaMultiple().getPregunta());
                        cv.put("estado", restEncuesta.getPreguntaMultiple().getEstado());
                        cv.put("tipo", restEncuesta.getPreguntaMultiple().getTipo());
                        resultado = m_Conexion.insert("preguntaMultiple", null, cv);

                        // A null or empty options array writes the question row alone.
                        // getEncuestaById then leaves setOpciones uncalled for that question.
                        if(restEncuesta.getPreguntaMultiple().getOpciones() != null && restEncuesta.getPreguntaMultiple().getOpciones().length > 0) {
                            for (int i = 0; i < restEncuesta.getPreguntaMultiple().getOpciones().length; i++) {
                                cv.clear();
                                cv.put("idOpcionPreguntaMultiple", restEncuesta.getPreguntaMultiple().getOpciones()[i].getIdOpcionPreguntaMultiple());
                                cv.put("idPreguntaMultiple", restEncuesta.getPreguntaMultiple().getIdPreguntaMultiple());
                                cv.put("opcion", restEncuesta.getPreguntaMultiple().getOpciones()[i].getOpcion());
                                cv.put("orden",restEncuesta.getPreguntaMultiple().getOpciones()[i].getOrden());
                                cv.put("estado",restEncuesta.getPreguntaMultiple().getOpciones()[i].getEstado());
                                resultado = m_Conexion.insert("opcionPreguntaMultiple", null, cv);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This call sits outside the try, so the assignment is attempted even when the survey
            // insert threw. It gets the assignment id from the survey DTO, not from restListado,
            // and it does nothing when restListado is null.
            asignaEncuesta(restListado, restUsuario, context, restEncuesta.getIdAsignacion());
        }
    }

    /**
     * Writes the same survey tables as guardaEncuesta but records no usuarioEncuesta row.
     * getEncuestaByHash reaches a survey only through that table, so it cannot find this survey
     * until an assignment is made by other means. The child loops also differ: double-click items
     * are written whatever dc holds, and getOrdenComponentes must be non-null.
     */
    public static void guardaEncuestaByEncuesta(EncuestaDTO restEncuesta, UsuarioDTO restUsuario, Context context) {
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        // The same single-ContentValues pattern as guardaEncuesta applies: the survey columns are
        // put first, and each child insert below clears the instance before reuse.
        if (m_Conexion != null) {
            ContentValues cv = new ContentValues();
            cv.put("idEncuesta", restEncuesta.getIdEncuesta());
            cv.put("nombre", restEncuesta.getNombre());
            cv.put("bienvenida", restEncuesta.getBienvenida());
            cv.put("despedida", restEncuesta.getDespedida());
            cv.put("maximo", restEncuesta.getMaximo());
            cv.put("isBuzon", restEncuesta.isBuzon());
            cv.put("dc",restEncuesta.isDc());
            cv.put("tipoDc", restEncuesta.getTipoDc());
            cv.put("preguntaDc", restEncuesta.getPreguntaDc());
            cv.put("preguntaPromotorDc", restEncuesta.getPreguntaPromotorDc());
            cv.put("preguntaNeutroDc", restEncuesta.getPreguntaNeutroDc());
            cv.put("preguntaDetractorDc", restEncuesta.getPreguntaDetractorDc());
            cv.put("tipoSelectorDc", restEncuesta.getTipoSelectorDc());
            cv.put("preguntaOtroPromotorDc", restEncuesta.getPreguntaOtroPromotorDc());
            cv.put("preguntaOtroNeutroDc", restEncuesta.getPreguntaOtroNeutroDc());
            cv.put("preguntaOtroDetractorDc", restEncuesta.getPreguntaOtroDetractorDc());
            cv.put("textoMinimoDc", restEncuesta.getTextoMinimoDc());
            cv.put("textoMaximoDc", restEncuesta.getTextoMaximoDc());
            cv.put("textoMinimoNps", restEncuesta.getTextoMinimoNps());
            cv.put("textoMaximoNps", restEncuesta.getTextoMaximoNps());
            cv.put("nps", restEncuesta.isNps());
            cv.put("tipoNps", restEncuesta.getTipoNps());
            cv.put("preguntaNps", restEncuesta.getPreguntaNPS());
            cv.put("preguntaPromotor", restEncuesta.getPreguntaPromotor());
            cv.put("preguntaNeutro", restEncuesta.getPreguntaNeutro());
            cv.put("preguntaDetractor", restEncuesta.getPreguntaDetractor());
            cv.put("tipoBienvenida", restEncuesta.getTipoBienvenida());
            cv.put("preguntaBuzon", restEncuesta.getPreguntaBuzon());
            cv.put("preguntaCampos", restEncuesta.getPreguntaCampos());
            cv.put("tipoEncuesta", restEncuesta.getTipoEncuesta());
            cv.put("version", restEncuesta.getVersion());
            cv.put("idioma", restEncuesta.getIdioma());
            cv.put("timeoutReinicio", restEncuesta.getTimeoutReinicio());
            cv.put("tieneTerminos", restEncuesta.getTieneTerminos());
            cv.put("terminos", restEncuesta.getTerminos());
            cv.put("tipoIconos", restEncuesta.getTipoIconos());
            cv.put("npsPrimero",restEncuesta.getNpsPrimero());
            cv.put("directoSug",restEncuesta.getDirectoSug());
            cv.put("firmaCliente",restEncuesta.getFirmaCliente());
            cv.put("esObligatorioFirmaCliente",restEncuesta.getEsObligatorioFirmaCliente());
            cv.put("mensajeFirma",restEncuesta.getMensajeFirma());
            cv.put("esObligatorioNPS",restEncuesta.getEsObligatorioNPS());
            cv.put("esObligatorioPrincipalDC",restEncuesta.getEsObligatorioPrincipalDC());
            cv.put("esObligatorioDC",restEncuesta.getEsObligatorioDC());
            cv.put("despedidaNeutro",restEncuesta.getDespedidaNeutro());
            cv.put("despedidaNegativo",restEncuesta.getDespedidaNegativo());
            cv.put("despedidaSugerencia",restEncuesta.getDespedidaSugerencia());
            cv.put("despedidaReclamo",restEncuesta.getDespedidaReclamo());
            cv.put("moduloOmitirISN", restEncuesta.getModuloOmitirISN());
            //Terminos V2
            cv.put("terminosV2Id1", restEncuesta.getTerminosV2Id1());
            cv.put("terminosV2Texto1", restEncuesta.getTerminosV2Texto1());
            cv.put("terminosV2Obligatorio1", restEncuesta.getTerminosV2Obligatorio1());
            cv.put("terminosV2InicioHipervinculo1", restEncuesta.getTerminosV2InicioHipervinculo1());
            cv.put("terminosV2FinHipervinculo1", restEncuesta.getTerminosV2FinHipervinculo1());
            cv.put("terminosV2Url1", restEncuesta.getTerminosV2Url1());
            cv.put("terminosV2Id2", restEncuesta.getTerminosV2Id2());
            cv.put("terminosV2Texto2", restEncuesta.getTerminosV2Texto2());
            cv.put("terminosV2Obligatorio2", restEncuesta.getTerminosV2Obligatorio2());
            cv.put("terminosV2InicioHipervinculo2", restEncuesta.getTerminosV2InicioHipervinculo2());
            cv.put("terminosV2FinHipervinculo2", restEncuesta.getTerminosV2FinHipervinculo2());
            cv.put("terminosV2Url2", restEncuesta.getTerminosV2Url2());
            cv.put("cambioSesionApp", restEncuesta.getCambioSesionApp());

            //logo
            try{
                // Same handling as guardaEncuesta: a null logo leaves the logo column out of the
                // row. Any exception from decode other than NullPointerException leaves the method
                // before anything is inserted.
                cv.put("logo", Base64.decode(restEncuesta.getLogo(),Base64.DEFAULT));
            }
            catch (NullPointerException e)
            {
                // Si el logo viene nulo simplemente no se coloca
                e.printStackTrace();
            }
            try {
                // The same insertOrThrow gate as guardaEncuesta applies. Child rows are written
                // only after the survey row is in place, and a throw here skips all of them.
                long resultado = m_Conexion.insertOrThrow("encuesta", null, cv);
                if(resultado != -1) {
                    //Guardamos los URL de los redirect
                    for(int i= 0; i<restEncuesta.getRedirFSR().length; i++){
                        cv.clear();
                        cv.put("id_encuesta", restEncuesta.getIdEncuesta());
                        cv.put("id_boton",restEncuesta.getRedirFSR()[i].getId_boton());
                        cv.put("url",restEncuesta.getRedirFSR()[i].getUrl());
                        cv.put("elementoReturn",restEncuesta.getRedirFSR()[i].getToken());
                        // The redirect rows again use id_encuesta. getEncuestaById reads them
                        // under that spelling with no ordering, and eliminarEncuestaById deletes
                        // them under the same spelling.
                        resultado = m_Conexion.insert("URL_REDIRECT_FSR", null,cv);
                    }

                    //Preguntas cerradas
                    for( int i = 0; i < restEncuesta.getPreguntasEncuesta().length; i++) {
                        cv.clear();
                        cv.put("idPregunta",restEncuesta.getPreguntasEncuesta()[i].getIdPregunta());
                        cv.put("idEncuesta", restEncuesta.getIdEncuesta());
                        // pregunta
                        cv.put("pregunta",restEncuesta.getPreguntasEncuesta()[i].getPregunta());
                        // fija
                        cv.put("fija",restEncuesta.getPreguntasEncuesta()[i].isFija()?1:0);
                        // orden
                        cv.put("orden",restEncuesta.getPreguntasEncuesta()[i].getOrden());
                        cv.put("noAplica",restEncuesta.getPreguntasEncuesta()[i].getNoAplica());
                        cv.put("textoMinimo",restEncuesta.getPreguntasEncuesta()[i].getTextoMinimo());
                        cv.put("textoMaximo",restEncuesta.getPreguntasEncuesta()[i].getTextoMaximo());
                        // The result of each child insert is not kept here. A rejected row returns
                        // -1, and the loop continues with the next question.
                        m_Conexion.insert("preguntaEncuesta", null, cv);
                    }
                    //Preguntas abiertas
                    for( int i = 0; i < restEncuesta.getPreguntasAbiertas().length; i++) {
                        cv.clear();
                        cv.put("idPregunta",restEncuesta.getPreguntasAbiertas()[i].getIdPregunta());
                        cv.put("idEncuesta", restEncuesta.getIdEncuesta());
                        // pregunta
                        cv.put("pregunta",restEncuesta.getPreguntasAbiertas()[i].getPregunta());
                        cv.put("largoMaximo",restEncuesta.getPreguntasAbiertas()[i].getLargoMaximo());
                        cv.put("esObligatorio",restEncuesta.getPreguntasAbiertas()[i].isObligatorio()?1:0);
                        cv.put("esObligatorioFelicitacion",restEncuesta.getPreguntasAbiertas()[i].isObligatorioFelicitacion()?1:0);
                        cv.put("esObligatorioSugerencia",restEncuesta.getPreguntasAbiertas()[i].isObligatorioSugerencia()?1:0);
                        cv.put("esObligatorioReclamo",restEncuesta.getPreguntasAbiertas()[i].isObligatorioReclamo()?1:0);
                        cv.put("esObligatorioDetNps",restEncuesta.getPreguntasAbiertas()[i].isObligatorioDetNps()?1:0);
                        cv.put("esObligatorioNeuNps",restEncuesta.getPreguntasAbiertas()[i].isObligatorioNeuNps()?1:0);
                        cv.put("esObligatorioProNps",restEncuesta.getPreguntasAbiertas()[i].isObligatorioProNps()?1:0);
                        cv.put("orden",restEncuesta.getPreguntasAbiertas()[i].getOrden());
                        cv.put("html",restEncuesta.getPreguntasAbiertas()[i].getHtml());
                        cv.put("tipoPregunta",restEncuesta.getPreguntasAbiertas()[i].getTipoPregunta());
                        cv.put("validar",restEncuesta.getPreguntasAbiertas()[i].isValidar()?1:0);
                        cv.put("largoMinimo",restEncuesta.getPreguntasAbiertas()[i].getLargoMinimo());
                        cv.put("esCampoInicial",restEncuesta.getPreguntasAbiertas()[i].isCampoInicial()?1:0);
                        cv.put("itemsPAI",restEncuesta.getPreguntasAbiertas()[i].getItemsPAI());
                        m_Conexion.insert("preguntaAbierta", null, cv);
                    }
                    //Doble click
                    for( int i = 0; i < restEncuesta.getItemsDobleClick().length; i++) {
                        cv.clear();
                        cv.put("ie", restEncuesta.getItemsDobleClick()[i].getIe());
                        cv.put("idEncuesta", restEncuesta.getIdEncuesta());
                        // tipo
                        cv.put("tipo",restEncuesta.getItemsDobleClick()[i].getTipo());
                        // id
                        cv.put("id",restEncuesta.getItemsDobleClick()[i].getId());
                        // texto
                        cv.put("texto",restEncuesta.getItemsDobleClick()[i].getTexto());
                        // imagen
                        cv.put("imagen", Base64.decode(restEncuesta.getItemsDobleClick()[i].getImagen(),Base64.DEFAULT));
                        // temp
                        cv.put("temp",restEncuesta.getItemsDobleClick()[i].getTemp());
                        m_Conexion.insert("encuestaDobleClick", null, cv);
                    }
                    //Buzon.
                    for( int i = 0; i < restEncuesta.getItemsBuzon().length; i++) {
                        cv.clear();
                        // As in guardaEncuesta, each mailbox row keeps the survey id carried by
                        // its own item. Reads and deletes by the survey id see only the matching
                        // rows.
                        cv.put("idEncuesta", restEncuesta.getItemsBuzon()[i].getIdEncuesta());
                        cv.put("idTipo", restEncuesta.getItemsBuzon()[i].getIdTipo());
                        cv.put("nomTipo", restEncuesta.getItemsBuzon()[i].getNomTipo());
                        cv.put("nomTipoPlural", restEncuesta.getItemsBuzon()[i].getNomTipoPlural());
                        cv.put("categoria", restEncuesta.getItemsBuzon()[i].getCategoria());
                        cv.put("imagen", Base64.decode(restEncuesta.getItemsBuzon()[i].getImagen(),Base64.DEFAULT));
                        cv.put("tipoIngles", restEncuesta.getItemsBuzon()[i].getTipoIngles());
                        cv.put("tipoPortugues", restEncuesta.getItemsBuzon()[i].getTipoPortugues());
                        cv.put("articulo", restEncuesta.getItemsBuzon()[i].getArticulo());
                        m_Conexion.insert("buzon", null, cv);
                    }
                    // Unlike guardaEncuesta, this loop has no null guard, so a non-null order
                    // array is a precondition of this method. A null array throws into the catch
                    // and leaves the multiple-choice rows unwritten.
                    for (int i = 0; i < restEncuesta.getOrdenComponentes().length; i++) {
                        cv.clear();
                        cv.put("id_encuesta", restEncuesta.getOrdenComponentes()[i].getId_encuesta());
                        cv.put("orden", restEncuesta.getOrdenComponentes()[i].getOrden());
                        cv.put("id_componente", restEncuesta.getOrdenComponentes()[i].getId_componente());
                        resultado = m_Conexion.insert("ordenComponentes", null, cv);
                    }
                    // The multiple-choice block is the same as in guardaEncuesta: one question
                    // row, then its options keyed by idPreguntaMultiple.
                    if(restEncuesta.getPreguntaMultiple() != null){
                        cv.clear();
                        cv.put("idPreguntaMultiple",restEncuesta.getPreguntaMultiple().getIdPreguntaMultiple());
                        cv.put("idEncuesta", restEncuesta.getIdEncuesta());
                        cv.put("pregunta",restEncuesta.getPreguntaMultiple().getPregunta());
                        cv.put("estado", restEncuesta.getPreguntaMultiple().getEstado());
                        cv.put("tipo", restEncuesta.getPreguntaMultiple().getTipo());
                        resultado = m_Conexion.insert("preguntaMultiple", null, cv);

                        if(restEncuesta.getPreguntaMultiple().getOpciones() != null && restEncuesta.getPreguntaMultiple().getOpciones().length > 0) {
                            for (int i = 0; i < restEncuesta.getPreguntaMultiple().getOpciones().length; i++) {
                                cv.clear();
                                cv.put("idOpcionPreguntaMultiple", restEncuesta.getPreguntaMultiple().getOpciones()[i].getIdOpcionPreguntaMultiple());
                                cv.put("idPreguntaMultiple", restEncuesta.getPreguntaMultiple().getIdPreguntaMultiple());
                                cv.put("opcion", restEncuesta.getPreguntaMultiple().getOpciones()[i].getOpcion());
                                cv.put("orden",restEncuesta.getPreguntaMultiple().getOpciones()[i].getOrden());
                                cv.put("estado",restEncuesta.getPreguntaMultiple().getOpciones()[i].getEstado());
                                resultado = m_Conexion.insert("opcionPreguntaMultiple", null, cv);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception from the child inserts ends up here and is only logged. Rows
                // written before it remain, because this method uses no transaction, and the
                // caller receives no signal that anything failed.
                e.printStackTrace();
            }

        }
    }

    /**
     * Creates at most one usuarioEncuesta row per user and survey. The pair is looked up first,
     * and when it already exists nothing changes, so a newer hash, personal, orden or idAsignacion
     * for a survey that is already assigned is not stored. A null restListado makes the call a
     * no-op, while restUsuario must be non-null.
     */
    public static void asignaEncuesta(ListadoEncuestasDTO restListado, UsuarioDTO restUsuario, Context context, int idAsignacion)
    {
        //Guardamos la relacion de la Encuesta con el Usuario en la tabla intermedia.
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        if (m_Conexion != null && restListado != null) {
            //Verificamos que la encuesta no este en la tabla
            ListadoEncuestasDTO existe = getDetalleAsignacion(restUsuario.getIdUsuario(), restListado.getIdEncuesta(), context);
            if (existe == null) {
                // The orden written into this row is what getListadoEncuestaByUsuario sorts by.
                // The hash is what getEncuestaByHash searches on, and idAsignacion is what it
                // copies onto the loaded survey.
                ContentValues cv = new ContentValues();
                cv.clear();
                //idUsuario
                cv.put("idUsuario", restUsuario.getIdUsuario());
                //idEncuesta
                cv.put("idEncuesta", restListado.getIdEncuesta());
                //hash
                cv.put("hash", restListado.getHash());
                //personal
                cv.put("personal", restListado.getPersonal());
                //orden
                cv.put("orden", restListado.getOrden());
                //idAsignacion
                cv.put("idAsignacion", idAsignacion);
                //resultado
                long resultado = m_Conexion.insert("usuarioEncuesta", null, cv);
            }
        }
    }

    /**
     * Rebuilds one survey from its encuesta row and every child table, or returns null when no row
     * has this id. All reads run between beginTransaction and endTransaction.
     * setTransactionSuccessful is reached only when every read finishes, and the finally block
     * ends the transaction even when a read throws, so the exception still reaches the caller.
     */
    public static EncuestaDTO getEncuestaById(int id_encuesta, Context context)
    {
        System.out.println("getEncuestaById: id_encuesta = " + id_encuesta);
        EncuestaDTO restEncusta = null;
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        if (m_Conexion != null) {
            m_Conexion.beginTransaction();
            try {
                // The position of each name in this column list is the index read below. Adding or
                // moving a column means shifting every later getInt or getString index. The id is
                // an int, so concatenating it yields a plain numeric comparison.
                Cursor cursor = m_Conexion.query("encuesta", new String[]{"idEncuesta","nombre","bienvenida"
                        ,"despedida","maximo","isBuzon","logo","nps","tipoNps","preguntaNps","preguntaPromotor"
                        ,"preguntaNeutro","preguntaDetractor","tipoBienvenida","preguntaBuzon","preguntaCampos"
                        ,"tipoEncuesta","version","idioma","timeoutReinicio","tieneTerminos","terminos","tipoIconos"
                        ,"npsPrimero","directoSug","dc","tipoDc","preguntaDc","preguntaPromotorDc","preguntaNeutroDc"
                        ,"preguntaDetractorDc","tipoSelectorDc"
                        ,"preguntaOtroPromotorDc","preguntaOtroNeutroDc","preguntaOtroDetractorDc"
                        ,"textoMinimoDc","textoMaximoDc","firmaCliente","esObligatorioFirmaCliente","mensajeFirma","esObligatorioNPS", "esObligatorioPrincipalDC", "esObligatorioDC","despedidaNeutro"
                        ,"despedidaNegativo","despedidaSugerencia","despedidaReclamo","textoMinimoNps","textoMaximoNps", "moduloOmitirISN"
                        ,"terminosV2Id1","terminosV2Texto1","terminosV2Obligatorio1","terminosV2InicioHipervinculo1","terminosV2FinHipervinculo1","terminosV2Url1"
                        ,"terminosV2Id2","terminosV2Texto2","terminosV2Obligatorio2","terminosV2InicioHipervinculo2","terminosV2FinHipervinculo2","terminosV2Url2"
                        ,"cambioSesionApp"}, "idEncuesta = " + id_encuesta, null, null, null, null, null);
                // Only the first matching row is used. With no row, restEncusta stays null and
                // every child query is skipped.
                if (cursor.moveToFirst()) {
                    restEncusta = new EncuestaDTO();
                    restEncusta.setIdEncuesta(cursor.getInt(0));
                    // Text columns pass through ValidadorUtil.limpiarCadena before they reach the
                    // DTO. Integer flags such as tieneTerminos and npsPrimero are copied as
                    // stored.
                    restEncusta.setNombre(ValidadorUtil.limpiarCadena(cursor.getString(1)));
                    restEncusta.setBienvenida(ValidadorUtil.limpiarCadena(cursor.getString(2)));
                    restEncusta.setDespedida(ValidadorUtil.limpiarCadena(cursor.getString(3)));
                    restEncusta.setMaximo(cursor.getInt(4));
                    //isBuzon
                    //0 esNo buzon
                    //1 esBuzon
                    boolean isBuzon = cursor.getInt(5) > 0 ? true : false;
                    restEncusta.setBuzon(isBuzon);

                    // The stored blob is re-encoded with Base64.DEFAULT, which inserts line
                    // breaks. The string handed back can therefore differ in layout from the one
                    // that was decoded on save, while holding the same bytes. A survey saved
                    // without a logo has none.
                    restEncusta.setLogo(cursor.isNull(6) ? null : Base64.encodeToString(cursor.getBlob(6), Base64.DEFAULT));
                    //IS NPS
                    int isNPS = cursor.getInt(7);
                    restEncusta.setNps(isNPS ==1?true:false);
                    restEncusta.setTipoNps(cursor.getInt(8));
                    restEncusta.setPreguntaNPS(ValidadorUtil.limpiarCadena(cursor.getString(9)));
                    restEncusta.setPreguntaPromotor(ValidadorUtil.limpiarCadena(cursor.getString(10)));
                    restEncusta.setPreguntaNeutro(ValidadorUtil.limpiarCadena(cursor.getString(11)));
                    restEncusta.setPreguntaDetractor(ValidadorUtil.limpiarCadena(cursor.getString(12)));
                    restEncusta.setTipoBienvenida(cursor.getInt(13));
                    restEncusta.setPreguntaBuzon(ValidadorUtil.limpiarCadena(cursor.getString(14)));
                    restEncusta.setPreguntaCampos(ValidadorUtil.limpiarCadena(cursor.getString(15)));
                    restEncusta.setTipoEncuesta(cursor.getInt(16));
                    restEncusta.setVersion(cursor.getInt(17));
                    restEncusta.setIdioma(cursor.getInt(18));
                    restEncusta.setTimeoutReinicio(cursor.getInt(19));
                    restEncusta.setTieneTerminos(cursor.getInt(20));
                    restEncusta.setTerminos(ValidadorUtil.limpiarCadena(cursor.getString(21)));
                    restEncusta.setTipoIconos(cursor.getInt(22));
                    restEncusta.setNpsPrimero(cursor.getInt(23));
                    restEncusta.setDirectoSug(cursor.getInt(24));
                    restEncusta.setDc(cursor.getInt(25) == 1 ? true : false);
                    restEncusta.setTipoDc(cursor.getInt(26));
                    restEncusta.setPreguntaDc(ValidadorUtil.limpiarCadena(cursor.getString(27)));
                    restEncusta.setPreguntaPromotorDc(ValidadorUtil.limpiarCadena(cursor.getString(28)));
                    restEncusta.setPreguntaNeutroDc(ValidadorUtil.limpiarCadena(cursor.getString(29)));
                    restEncusta.setPreguntaDetractorDc(ValidadorUtil.limpiarCadena(cursor.getString(30)));
                    restEncusta.setTipoSelectorDc(cursor.getInt(31));
                    restEncusta.setPreguntaOtroPromotorDc(ValidadorUtil.limpiarCadena(cursor.getString(32)));
                    restEncusta.setPreguntaOtroNeutroDc(ValidadorUtil.limpiarCadena(cursor.getString(33)));
                    restEncusta.setPreguntaOtroDetractorDc(ValidadorUtil.limpiarCadena(cursor.getString(34)));
                    restEncusta.setTextoMinimoDc(ValidadorUtil.limpiarCadena(cursor.getString(35)));
                    restEncusta.setTextoMaximoDc(ValidadorUtil.limpiarCadena(cursor.getString(36)));
                    restEncusta.setFirmaCliente(ValidadorUtil.limpiarCadena(cursor.getString(37)));
                    restEncusta.setEsObligatorioFirmaCliente(cursor.getInt(38));
                    restEncusta.setMensajeFirma(ValidadorUtil.limpiarCadena(cursor.getString(39)));
                    restEncusta.setEsObligatorioNPS(cursor.getInt(40));
                    restEncusta.setEsObligatorioPrincipalDC(cursor.getInt(41));
                    restEncusta.setEsObligatorioDC(cursor.getInt(42));
                    restEncusta.setDespedidaNeutro(ValidadorUtil.limpiarCadena(cursor.getString(43)));
                    restEncusta.setDespedidaNegativo(ValidadorUtil.limpiarCadena(cursor.getString(44)));
                    restEncusta.setDespedidaSugerencia(ValidadorUtil.limpiarCadena(cursor.getString(45)));
                    restEncusta.setDespedidaReclamo(ValidadorUtil.limpiarCadena(cursor.getString(46)));
                    restEncusta.setTextoMinimoNps(ValidadorUtil.limpiarCadena(cursor.getString(47)));
                    restEncusta.setTextoMaximoNps(ValidadorUtil.limpiarCadena(cursor.getString(48)));
                    restEncusta.setModuloOmitirISN(cursor.getInt(49));
                    restEncusta.setTerminosV2Id1(cursor.getInt(50));
                    // The terms-v2 texts and URLs go through ValidadorUtil.nullToEmpty instead of
                    // limpiarCadena, unlike the other text columns of this row.
                    restEncusta.setTerminosV2Texto1(ValidadorUtil.nullToEmpty(cursor.getString(51)));
                    restEncusta.setTerminosV2Obligatorio1(cursor.getInt(52));
                    restEncusta.setTerminosV2InicioHipervinculo1(cursor.getInt(53));
                    restEncusta.setTerminosV2FinHipervinculo1(cursor.getInt(54));
                    restEncusta.setTerminosV2Url1(ValidadorUtil.nullToEmpty(cursor.getString(55)));
                    restEncusta.setTerminosV2Id2(cursor.getInt(56));
                    restEncusta.setTerminosV2Texto2(ValidadorUtil.nullToEmpty(cursor.getString(57)));
                    restEncusta.setTerminosV2Obligatorio2(cursor.getInt(58));
                    restEncusta.setTerminosV2InicioHipervinculo2(cursor.getInt(59));
                    restEncusta.setTerminosV2FinHipervinculo2(cursor.getInt(60));
                    restEncusta.setTerminosV2Url2(ValidadorUtil.nullToEmpty(cursor.getString(61)));
                    restEncusta.setCambioSesionApp(cursor.getInt(62));

                    // Redirects are selected by id_encuesta, the column guardaEncuesta wrote them
                    // under, with no ordering. The elementoReturn column feeds setToken, the
                    // reverse of how it was saved.
                    Cursor cursorRedir = m_Conexion.query("URL_REDIRECT_FSR", new String[]{"id_boton","url","elementoReturn"}
                            ,"id_encuesta = "+ restEncusta.getIdEncuesta(), null, null, null, null, null);
                    // Each child array is sized from getCount before it is filled, so its length
                    // equals the number of rows. With no rows it is an empty array, never null.
                    // The same holds for the closed questions, open questions, mailbox items and
                    // component order below.
                    RedirectFSRDTO redirects[] = new RedirectFSRDTO[cursorRedir.getCount()];
                    if(cursorRedir.moveToFirst()){ int i = 0;
                        do{
                            RedirectFSRDTO restRedirect = new RedirectFSRDTO();
                            restRedirect.setId_boton(cursorRedir.getInt(0));
                            restRedirect.setUrl(ValidadorUtil.limpiarCadena(cursorRedir.getString(1)));
                            restRedirect.setToken(ValidadorUtil.limpiarCadena(cursorRedir.getString(2)));
                            redirects[i] = restRedirect;
                            i++;
                        }while(cursorRedir.moveToNext());
                    }
                    cursorRedir.close();
                    restEncusta.setRedirFSR(redirects);

                    // There is no ORDER BY here, so closed questions come back in whatever order
                    // SQLite returns them. Each one keeps its stored orden value.
                    Cursor cursorPreguntas = m_Conexion.query("preguntaEncuesta", new String[]{ "idPregunta"
                            ,"pregunta","fija","orden","noAplica","textoMinimo","textoMaximo"
                    }, "idEncuesta = " + restEncusta.getIdEncuesta(), null, null, null, null, null);
                    PreguntaEncuestaDTO preguntasEncuesta[] = new PreguntaEncuestaDTO[cursorPreguntas.getCount()];
                    if (cursorPreguntas.moveToFirst()) {
                        int j = 0;
                        do {
                            PreguntaEncuestaDTO preguntaEncuesta = new PreguntaEncuestaDTO();
                            preguntaEncuesta.setIdPregunta(cursorPreguntas.getInt(0));
                            preguntaEncuesta.setPregunta(ValidadorUtil.limpiarCadena(cursorPreguntas.getString(1)));

                            boolean fija = cursorPreguntas.getInt(2) == 1 ? true : false;
                            preguntaEncuesta.setFija(fija);
                            preguntaEncuesta.setOrden(cursorPreguntas.getInt(3));
                            preguntaEncuesta.setNoAplica(cursorPreguntas.getInt(4));
                            // textoMinimo and textoMaximo are copied as stored, without
                            // limpiarCadena. The same goes for itemsPAI on the open questions
                            // below.
                            preguntaEncuesta.setTextoMinimo(cursorPreguntas.getString(5));
                            preguntaEncuesta.setTextoMaximo(cursorPreguntas.getString(6));
                            preguntasEncuesta[j] = preguntaEncuesta;
                            j++;
                        } while (cursorPreguntas.moveToNext());
                    }
                    cursorPreguntas.close();
                    restEncusta.setPreguntasEncuesta(preguntasEncuesta);

                    // Open questions are sorted by orden ascending in the query itself, so the
                    // array index follows orden.
                    Cursor cursorPreguntasAbiertas = m_Conexion.query("preguntaAbierta", new String[]{"idPregunta","pregunta"
                            ,"largoMaximo","esObligatorio","orden"
                            ,"html","tipoPregunta","validar","largoMinimo","esCampoInicial",
                            "esObligatorioFelicitacion","esObligatorioSugerencia","esObligatorioReclamo","esObligatorioDetNps","esObligatorioNeuNps",
                            "esObligatorioProNps","itemsPAI"}
                            , "idEncuesta = " + restEncusta.getIdEncuesta(), null, null, null, "orden ASC", null);
                    PreguntaAbiertaDTO preguntasAbiertas[] = new PreguntaAbiertaDTO[cursorPreguntasAbiertas.getCount()];
                    if(cursorPreguntasAbiertas.moveToFirst()){ int j = 0;
                        do{
                            PreguntaAbiertaDTO preguntaAbierta = new PreguntaAbiertaDTO();
                            preguntaAbierta.setIdPregunta(cursorPreguntasAbiertas.getInt(0));
                            preguntaAbierta.setPregunta(ValidadorUtil.limpiarCadena(cursorPreguntasAbiertas.getString(1)));
                            preguntaAbierta.setLargoMaximo(cursorPreguntasAbiertas.getInt(2));
                            preguntaAbierta.setObligatorio(cursorPreguntasAbiertas.getInt(3)>0?true:false);

                            preguntaAbierta.setOrden(cursorPreguntasAbiertas.getInt(4));
                            preguntaAbierta.setHtml(ValidadorUtil.limpiarCadena(cursorPreguntasAbiertas.getString(5)));
                            preguntaAbierta.setTipoPregunta(cursorPreguntasAbiertas.getInt(6));
                            preguntaAbierta.setValidar(cursorPreguntasAbiertas.getInt(7) == 1);
                            preguntaAbierta.setLargoMinimo(cursorPreguntasAbiertas.getInt(8));
                            // validar and esCampoInicial count as true only when they equal 1. The
                            // obligatorio flags around them count as true for any positive value.
                            preguntaAbierta.setCampoInicial(cursorPreguntasAbiertas.getInt(9) == 1);
                            preguntaAbierta.setObligatorioFelicitacion(cursorPreguntasAbiertas.getInt(10)>0?true:false);
                            preguntaAbierta.setObligatorioSugerencia(cursorPreguntasAbiertas.getInt(11)>0?true:false);
                            preguntaAbierta.setObligatorioReclamo(cursorPreguntasAbiertas.getInt(12)>0?true:false);
                            preguntaAbierta.setObligatorioDetNps(cursorPreguntasAbiertas.getInt(13)>0?true:false);
                            preguntaAbierta.setObligatorioNeuNps(cursorPreguntasAbiertas.getInt(14)>0?true:false);
                            preguntaAbierta.setObligatorioProNps(cursorPreguntasAbiertas.getInt(15)>0?true:false);
                            preguntaAbierta.setItemsPAI(cursorPreguntasAbiertas.getString(16));
                            preguntasAbiertas[j] = preguntaAbierta;
                            j++;
                        }while(cursorPreguntasAbiertas.moveToNext());
                    }
                    cursorPreguntasAbiertas.close();
                    restEncusta.setPreguntasAbiertas(preguntasAbiertas);
                    // Rows are sorted by ie ascending. Unlike the other child queries, idEncuesta
                    // is also selected here and copied into each item.
                    Cursor cursorDobleClick = m_Conexion.query("encuestaDobleClick", new String[]{ "ie","idEncuesta"
                            ,"tipo","id","texto","imagen","temp"}
                            , "idEncuesta = " + restEncusta.getIdEncuesta(), null, null, null, "ie ASC", null);
                    ItemDobleClickDTO itemsDobleClick[];
                    // Two passes over one cursor: the first counts rows per tipo and the second
                    // builds the items. For example, 3 rows of tipo 0, 2 of tipo 1 and 4 of tipo 2
                    // give an array of 9, and every item carries the totals 3, 2 and 4.
                    int numImgNeg = 0, numImgPos = 0, numImgNeu = 0;
                    // Primera pasada: contar imagenes por tipo (0 negativo, 1 neutro, 2 positivo)
                    if(cursorDobleClick.moveToFirst()){
                        do{
                            int tipo = cursorDobleClick.getInt(2);
                            if(tipo == 0){
                                numImgNeg++;
                            }else if(tipo == 1){
                                numImgNeu++;
                            }else if(tipo == 2){
                                numImgPos++;
                            }
                        }while(cursorDobleClick.moveToNext());
                    }
                    int numTotalImg = numImgNeg + numImgNeu + numImgPos;
                    // The array is sized from the three counts rather than from getCount. It holds
                    // one slot per row only when every stored tipo is 0, 1 or 2.
                    itemsDobleClick = new ItemDobleClickDTO[numTotalImg];
                    // moveToFirst rewinds the same cursor for the second pass, so the rows are
                    // read twice without a new query.
                    if(cursorDobleClick.moveToFirst()){ int j = 0;
                        do{
                            ItemDobleClickDTO restItemDobleClick = new ItemDobleClickDTO();
                            restItemDobleClick.setNumImgNeg(numImgNeg);
                            restItemDobleClick.setNumImgNeu(numImgNeu);
                            restItemDobleClick.setNumImgPos(numImgPos);
                            restItemDobleClick.setIe(cursorDobleClick.getInt(0));
                            restItemDobleClick.setIdEncuesta(cursorDobleClick.getInt(1));
                            restItemDobleClick.setTipo(cursorDobleClick.getInt(2));
                            restItemDobleClick.setId(cursorDobleClick.getInt(3));
                            restItemDobleClick.setTexto(ValidadorUtil.limpiarCadena(cursorDobleClick.getString(4)));
                            // setImagen reads the item's tipo, so setTipo on the line above must
                            // run first. It also receives the context, so the image is handled
                            // differently from the mailbox images below.
                            restItemDobleClick.setImagen(Base64.encodeToString(cursorDobleClick.getBlob(5), Base64.DEFAULT), context, restItemDobleClick.getTipo());
                            restItemDobleClick.setTemp(ValidadorUtil.limpiarCadena(cursorDobleClick.getString(6)));
                            itemsDobleClick[j] = restItemDobleClick;
                            j++;
                        }while(cursorDobleClick.moveToNext());
                    }
                    cursorDobleClick.close();
                    restEncusta.setItemsDobleClick(itemsDobleClick);

                    // Mailbox items are read in whatever order SQLite returns, because the query
                    // has no ORDER BY.
                    Cursor cursorBuzon = m_Conexion.query("buzon", new String[] {"idEncuesta"
                            ,"idTipo", "nomTipo", "nomTipoPlural", "categoria", "imagen", "tipoIngles"
                            ,"tipoPortugues", "articulo"}
                            , "idEncuesta = " + restEncusta.getIdEncuesta(), null, null, null, null, null);
                    ItemBuzonDTO itemsBuzon[] =  new ItemBuzonDTO[cursorBuzon.getCount()];
                    if(cursorBuzon.moveToFirst()){ int j = 0;
                        do {
                            ItemBuzonDTO restItemBuzon = new ItemBuzonDTO();
                            restItemBuzon.setIdEncuesta(cursorBuzon.getInt(0));
                            restItemBuzon.setIdTipo(cursorBuzon.getInt(1));
                            restItemBuzon.setNomTipo(ValidadorUtil.limpiarCadena(cursorBuzon.getString(2)));
                            restItemBuzon.setNomTipoPlural(ValidadorUtil.limpiarCadena(cursorBuzon.getString(3)));
                            restItemBuzon.setCategoria(cursorBuzon.getInt(4));
                            // The stored blob is re-encoded with Base64.DEFAULT, as the logo is. A
                            // missing image blob is not checked for here, unlike the logo.
                            restItemBuzon.setImagen(Base64.encodeToString(cursorBuzon.getBlob(5), Base64.DEFAULT));

                            restItemBuzon.setTipoIngles(ValidadorUtil.limpiarCadena(cursorBuzon.getString(6)));
                            restItemBuzon.setTipoPortugues(ValidadorUtil.limpiarCadena(cursorBuzon.getString(7)));
                            restItemBuzon.setArticulo(cursorBuzon.getInt(8));
                            itemsBuzon[j] = restItemBuzon;
                            j++;
                        }while(cursorBuzon.moveToNext());
                    }
                    cursorBuzon.close();
                    restEncusta.setItemsBuzon(itemsBuzon);

                    // Component order is selected by id_encuesta with no ORDER BY. Each entry
                    // keeps its own orden and id_componente for the caller.
                    Cursor cursorOrden = m_Conexion.query("ordenComponentes", new String[] {"id_encuesta", "orden", "id_componente"}
                            , "id_encuesta = " + restEncusta.getIdEncuesta(), null, null, null, null, null);
                    OrdenComponentesDTO ordenComponentes[] = new OrdenComponentesDTO[cursorOrden.getCount()];
                    if(cursorOrden.moveToFirst()){ int i = 0;
                        do {
                            OrdenComponentesDTO restOrden = new OrdenComponentesDTO();
                            restOrden.setId_encuesta(cursorOrden.getInt(0));
                            restOrden.setOrden(cursorOrden.getInt(1));
                            restOrden.setId_componente(cursorOrden.getInt(2));
                            ordenComponentes[i] = restOrden;
                            i++;
                        }while(cursorOrden.moveToNext());
                    }
                    cursorOrden.close();
                    restEncusta.setOrdenComponentes(ordenComponentes);
                    // Only the first multiple-choice row for the survey is loaded, which matches
                    // the single question that guardaEncuesta writes. No row leaves
                    // getPreguntaMultiple at the DTO's default.
                    Cursor cursorPMultiple = m_Conexion.query("preguntaMultiple", new String[] {"idPreguntaMultiple", "pregunta", "estado", "tipo"}
                            , "idEncuesta = " + restEncusta.getIdEncuesta(), null, null, null, null, null);
                    if(cursorPMultiple.moveToFirst()){
                        PreguntaMultipleDTO pMultiple = new PreguntaMultipleDTO();
                        pMultiple.setIdPreguntaMultiple(cursorPMultiple.getInt(0));
                        pMultiple.setPregunta(ValidadorUtil.limpiarCadena(cursorPMultiple.getString(1)));
                        pMultiple.setEstado(cursorPMultiple.getInt(2));
                        pMultiple.setTipo(cursorPMultiple.getInt(3));

                        // Options are fetched by the question id, because they carry no survey id,
                        // and are sorted by orden. When there are none, setOpciones is not called.
                        Cursor cursorOpciones = m_Conexion.query("opcionPreguntaMultiple",  new String[] {"idOpcionPreguntaMultiple", "opcion", "orden", "estado"}
                                , "idPreguntaMultiple = " + pMultiple.getIdPreguntaMultiple(), null, null, null, "orden ASC", null);
                        if(cursorOpciones.moveToFirst()){
                            OpcionPreguntaMultipleDTO opcionesMultiple[] = new OpcionPreguntaMultipleDTO[cursorOpciones.getCount()];
                            int o = 0;
                            do{
                                OpcionPreguntaMultipleDTO opcionMultiple = new OpcionPreguntaMultipleDTO();
                                opcionMultiple.setIdOpcionPreguntaMultiple(cursorOpciones.getInt(0));
                                opcionMultiple.setOpcion(ValidadorUtil.limpiarCadena(cursorOpciones.getString(1)));
                                opcionMultiple.setOrden(cursorOpciones.getInt(2));
                                opcionMultiple.setEstado(cursorOpciones.getInt(3));
                                opcionesMultiple[o] = opcionMultiple;
                                o++;
                            }while(cursorOpciones.moveToNext());
                            pMultiple.setOpciones(opcionesMultiple);
                        }
                        cursorOpciones.close();
                        restEncusta.setPreguntaMultiple(pMultiple);
                    }
                    cursorPMultiple.close();
                }
                cursor.close();
                // This line is reached only if no read threw. Without it, endTransaction rolls
                // back, which changes nothing for these reads, and the exception still propagates.
                m_Conexion.setTransactionSuccessful();
            } finally {
                m_Conexion.endTransaction();
            }
        }
        return restEncusta;
    }

    /**
     * Resolves a hash from usuarioEncuesta to a full survey and stamps that row's idAsignacion
     * onto it. Only the first matching row counts, whichever user owns it. Returns null when no
     * row has the hash or when its survey row is gone.
     */
    public static EncuestaDTO getEncuestaByHash(String hash, Context context)
    {
        EncuestaDTO restEncuesta = null;
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        if (m_Conexion != null) {
            Cursor cursorEncusta = m_Conexion.query(
                    "usuarioEncuesta",
                    new String[] {
                        "idEncuesta",
                        "idAsignacion"
                    },
                    "hash = ?",
                    new String[] { String.valueOf(hash) }, null, null, null);
            if (cursorEncusta.moveToFirst()) {
                int id_encuesta = cursorEncusta.getInt(0);
                restEncuesta = EncuestaDBO.getEncuestaById(id_encuesta, context);
                if (restEncuesta != null) {
                    // idAsignacion comes from the assignment row, because getEncuestaById does not
                    // set it. Two users holding the same survey can therefore receive different
                    // idAsignacion values.
                    restEncuesta.setIdAsignacion(cursorEncusta.getInt(1));
                }
            }
            cursorEncusta.close();
        }
        return restEncuesta;
    }

    /**
     * Returns the assignment of one survey to one user, or null when there is none.
     */
    public static ListadoEncuestasDTO getDetalleAsignacion(int id_usuario, int id_encuesta, Context context) {
        ListadoEncuestasDTO restListado = null;
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        if (m_Conexion != null) {
            // The five column names are passed as a single comma-joined string. The query builder
            // joins array elements with commas anyway, so they still land as five columns at
            // indexes 0 to 4.
            Cursor cursorEncusta = m_Conexion.query(
                    "usuarioEncuesta",
                    new String[]{"idUsuario,idEncuesta,personal,idAsignacion,orden"},
                    "idUsuario = '" + id_usuario + "' AND idEncuesta = '" + id_encuesta + "' ",
                    null, null, null, null);
            if (cursorEncusta.moveToFirst()) {
                // The returned listing carries idEncuesta, personal, idAsignacion and orden. Its
                // hash and user id are left unset, so a caller must not rely on them.
                restListado = new ListadoEncuestasDTO();
                restListado.setIdEncuesta(cursorEncusta.getInt(1));
                restListado.setPersonal(ValidadorUtil.limpiarCadena(cursorEncusta.getString(2)));
                restListado.setIdAsignacion(cursorEncusta.getInt(3));
                restListado.setOrden(cursorEncusta.getInt(4));
            }
            cursorEncusta.close();
        }
        return restListado;
    }

    /**
     * Stores one completed answer and its child rows. No idRespuestaServidor is written here. The
     * upload path depends on that column being empty, and later sets it through
     * actualizaRespuestaIdServidor.
     */
    public static void guardaRespuesta(RespuestaDTO restRespuesta, Context context) {
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        if(m_Conexion != null) {
            ContentValues cv = new ContentValues();
            cv.put("idAsignacion", restRespuesta.getIdAsignacion());
            cv.put("idEncuesta", restRespuesta.getIdEncuesta());
            cv.put("idInstancia", restRespuesta.getIdInstancia());
            // getFechaRespuesta must return a non-null value. The date is formatted as yyyy-MM-dd
            // HH:mm:ss under Locale.US so that the layout and digits match the parser in both read
            // methods, which use the same pattern and locale.
            Calendar fechaRespuesta = restRespuesta.getFechaRespuesta();
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String s_fechaRespuesta = dateFormatter.format(fechaRespuesta.getTime());
            cv.put("fechaRespuesta", s_fechaRespuesta);
            cv.put("latitud", restRespuesta.getLatitud());
            cv.put("longitud", restRespuesta.getLongitud());
            cv.put("comentario", restRespuesta.getComentario());
            cv.put("tipoComentario", restRespuesta.getTipoComentario());
            cv.put("medio", restRespuesta.getMedio());

            // The NPS and double-click columns are written only when those parts exist. The read
            // methods rebuild RespuestaNpsDTO and RespuestaDcDTO only when valorNps or valorDc is
            // not NULL, so a missing part comes back as null.
            if(restRespuesta.getRespuestaNps() != null) {
                cv.put("valorNps", restRespuesta.getRespuestaNps().getValor());
                cv.put("comentarioNps", restRespuesta.getRespuestaNps().getComentario());
            }
            if(restRespuesta.getRespuestaDc() != null) {
                cv.put("valorDc", restRespuesta.getRespuestaDc().getValor());
                cv.put("comentarioDc", restRespuesta.getRespuestaDc().getComentario());
                cv.put("respDc", restRespuesta.getRespuestaDc().getResp());
                cv.put("respRealDc", restRespuesta.getRespuestaDc().getRespReal());
            }
            cv.put("terminos",restRespuesta.getTerminos());

            cv.put("terminosV2idCheckbox1",restRespuesta.getTerminosV2idCheckbox1());
            cv.put("terminosV2valor1",restRespuesta.getTerminosV2valor1());
            cv.put("terminosV2idCheckbox2",restRespuesta.getTerminosV2idCheckbox2());
            cv.put("terminosV2valor2",restRespuesta.getTerminosV2valor2());

            // insert returns the new row id, or -1 on failure without throwing. On -1 no child row
            // and no signature is written. Otherwise this local id links every child row through
            // idRespuesta and keys the signature.
            long id_respuesta = m_Conexion.insert("respuesta", null, cv);
            if (id_respuesta != -1) {
                //Guardamos las respuestas
                for (int i = 0; i < restRespuesta.getrPreguntasEncuestas().size(); i++) {
                    RespuestaPreguntaEncuestaDTO restRpe = restRespuesta.getrPreguntasEncuestas().get(i);
                    cv.clear();
                    cv.put("idPregunta", restRpe.getIdPregunta());
                    cv.put("idRespuesta", id_respuesta);
                    cv.put("respuesta", restRpe.getRespuesta());
                    m_Conexion.insert("respuestaOpcion", null, cv);
                }
                //Guardamos las preguntas abiertas
                for (int i = 0; i < restRespuesta.getrPreguntasAbiertas().size(); i++) {
                    RespuestaPreguntaAbiertaDTO restRpa = restRespuesta.getrPreguntasAbiertas().get(i);
                    cv.clear();
                    cv.put("idPreguntaAbierta", restRpa.getIdPregunta());
                    cv.put("idRespuesta", id_respuesta);
                    cv.put("respuesta", restRpa.getRespuesta());
                    m_Conexion.insert("respuestaAbierta", null, cv);
                }
                //respuestasMultiples
                if(restRespuesta.getRespuestaPreguntaMultiple() != null){
                    for (int i = 0; i < restRespuesta.getRespuestaPreguntaMultiple().size(); i++){
                        RespuestaPreguntaMultiple restRPMultiple = restRespuesta.getRespuestaPreguntaMultiple().get(i);
                        cv.clear();
                        cv.put("idRespuesta", id_respuesta);
                        cv.put("idPreguntaMultiple", restRPMultiple.getIdPreguntaMultiple());
                        cv.put("idOpcionPreguntaMultiple", restRPMultiple.getIdOpcionPreguntaMultiple());
                        m_Conexion.insert("respuestaPreguntaMultiple",null, cv);
                    }
                }
                //Guardamos firma si fue necesario
                if(restRespuesta.getFirmaBase64() != null && restRespuesta.getFirmaBase64().length() > 0){
                    // The signature is keyed by the local row id, not by a server id. That is how
                    // getFirma finds it when the answer is read back in either read method.
                    new FirmaDBO().saveFirma(id_respuesta, restRespuesta.getFirmaBase64(), context);
                }
            }
        }
    }

    /**
     * Returns one pending answer with its child rows and signature, or null when none is pending.
     * The same row comes back on every call until actualizaRespuestaIdServidor gives it a server
     * id other than 0. Stamping it with 0 leaves it pending.
     */
    public static RespuestaDTO getRespuestaNoUploaded(Context context) {
        Log.w("LOG","getRespuestaNoUploaded()");
        RespuestaDTO restRespuesta = null;
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        if (m_Conexion != null) {
            Cursor cursor  = m_Conexion.query("respuesta", new String[] { "idRespuesta"
                    ,"idAsignacion","idEncuesta", "idInstancia", "fechaRespuesta"
                    , "latitud", "longitud", "comentario", "tipoComentario"
                    ,"medio", "valorNps", "comentarioNps", "valorDc", "comentarioDc"
                    , "respDc", "respRealDc", "terminos","fechaSubida"
                    ,"terminosV2idCheckbox1","terminosV2valor1","terminosV2idCheckbox2","terminosV2valor2"
                    },
                    "idRespuestaServidor is null or idRespuestaServidor = 0",null, null, null, null, "0,1");
            if(cursor.moveToFirst()) {
                restRespuesta = new RespuestaDTO();
                restRespuesta.setIdRespuesta(cursor.getInt(0));
                // The signature is kept apart (guardaRespuesta saves it in FIRMA_CLIENTE).
                restRespuesta.setFirmaBase64(new FirmaDBO().getFirma(restRespuesta.getIdRespuesta(), context));
                restRespuesta.setIdAsignacion(cursor.getInt(1));
                restRespuesta.setIdEncuesta(cursor.getInt(2));
                restRespuesta.setIdInstancia(cursor.getInt(3));
                // Set fecha respuesta
                Calendar fechaRespuesta = Calendar.getInstance();
                // Same pattern and Locale.US as the formatter in guardaRespuesta, so text it
                // stored parses back here. The formatter is reused below for fechaSubida.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                try {
                    // If the stored text does not parse, the catch leaves fechaRespuesta at the
                    // current time from Calendar.getInstance, and the answer is still returned.
                    fechaRespuesta.setTime(dateFormatter.parse(cursor.getString(4)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                restRespuesta.setFechaRespuesta(fechaRespuesta);
                restRespuesta.setLatitud(cursor.getDouble(5));
                restRespuesta.setLongitud(cursor.getDouble(6));
                restRespuesta.setComentario(ValidadorUtil.limpiarCadena(cursor.getString(7)));
                restRespuesta.setTipoComentario(cursor.getInt(8));
                restRespuesta.setMedio(ValidadorUtil.limpiarCadena(cursor.getString(9)));
                // isNull on valorNps decides whether an NPS part exists. This matches
                // guardaRespuesta, which writes these columns only when the answer had that part.
                if(!cursor.isNull(10)){
                    RespuestaNpsDTO restRespuestaNPS = new RespuestaNpsDTO();
                    restRespuestaNPS.setValor(cursor.getInt(10));
                    restRespuestaNPS.setComentario(ValidadorUtil.limpiarCadena(cursor.getString(11)));
                    restRespuesta.setRespuestaNps(restRespuestaNPS);
                }
                // The double-click value is read as text through limpiarCadena, while resp and
                // respReal are read as ints.
                if(!cursor.isNull(12)){
                    RespuestaDcDTO restRespuestaDC = new RespuestaDcDTO();
                    restRespuestaDC.setValor(ValidadorUtil.limpiarCadena(cursor.getString(12)));
                    restRespuestaDC.setComentario(ValidadorUtil.limpiarCadena(cursor.getString(13)));
                    restRespuestaDC.setResp(cursor.getInt(14));
                    restRespuestaDC.setRespReal(cursor.getInt(15));
                    restRespuesta.setRespuestaDc(restRespuestaDC);
                }
                restRespuesta.setTerminos(cursor.getInt(16));

                // Set fecha subida
                Calendar fechaSubida = Calendar.getInstance();
                try {
                    if(!cursor.isNull(17))
                    fechaSubida.setTime(dateFormatter.parse(cursor.getString(17)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                restRespuesta.setFechaSubida(fechaSubida);

                restRespuesta.setTerminosV2idCheckbox1(cursor.getInt(18));
                restRespuesta.setTerminosV2valor1(cursor.getInt(19));
                restRespuesta.setTerminosV2idCheckbox2(cursor.getInt(20));
                restRespuesta.setTerminosV2valor2(cursor.getInt(21));

                // Asignamos las respuestas de encuesta
                Cursor cursorRpe = m_Conexion.query("respuestaOpcion", new String[] { "idPregunta", "respuesta" }
                        , "idRespuesta = " + restRespuesta.getIdRespuesta(), null, null, null, null);
                if(cursorRpe.moveToFirst()){
                    do{
                        RespuestaPreguntaEncuestaDTO restRpe = new RespuestaPreguntaEncuestaDTO();
                        restRpe.setIdPregunta(cursorRpe.getInt(0));
                        restRpe.setRespuesta(cursorRpe.getInt(1));
                        // Children are appended to the lists the new RespuestaDTO already holds.
                        // This depends on getrPreguntasEncuestas and getrPreguntasAbiertas
                        // returning lists that are ready to add to.
                        restRespuesta.getrPreguntasEncuestas().add(restRpe);
                    }while(cursorRpe.moveToNext());
                }
                cursorRpe.close();
                // Asignamos las respuestas de preguntas abiertas
                Cursor cursorRpa = m_Conexion.query("respuestaAbierta", new String[]{"idPreguntaAbierta","respuesta"}
                        , "idRespuesta = " + restRespuesta.getIdRespuesta(), null, null,null, null);
                if(cursorRpa.moveToFirst()){
                    do{
                        RespuestaPreguntaAbiertaDTO restRpa = new RespuestaPreguntaAbiertaDTO();
                        restRpa.setIdPregunta(cursorRpa.getInt(0));
                        restRpa.setRespuesta(ValidadorUtil.limpiarCadena(cursorRpa.getString(1)));
                        restRespuesta.getrPreguntasAbiertas().add(restRpa);
                    }while(cursorRpa.moveToNext());
                }
                cursorRpa.close();
                //respuestaMultiple
                Cursor respuestaMultiple = m_Conexion.query("respuestaPreguntaMultiple", new String[] {"idRepuestaPreguntaMultiple", "idPreguntaMultiple","idOpcionPreguntaMultiple"}
                        , "idRespuesta = " + restRespuesta.getIdRespuesta(),null, null, null, null);

                if(respuestaMultiple.moveToFirst()){
                    ArrayList<RespuestaPreguntaMultiple> listMultiple = new ArrayList<>();
                    do {

                        RespuestaPreguntaMultiple rpm = new RespuestaPreguntaMultiple();
                        rpm.setIdRespuestaMultiple(respuestaMultiple.getInt(0));
                        rpm.setIdPreguntaMultiple(respuestaMultiple.getInt(1));
                        rpm.setIdOpcionPreguntaMultiple(respuestaMultiple.getInt(2));
                        listMultiple.add(rpm);
                    }while(respuestaMultiple.moveToNext());
                    if(listMultiple.size() > 0) restRespuesta.setRespuestaPreguntaMultiple(listMultiple);
                }
                //cerrando cursor
                respuestaMultiple.close();
            }
            cursor.close();
        }
        return restRespuesta;
    }

    /**
     * Loads the first answer already tagged with this server id, with its child rows, or returns
     * null.
     */
    public static RespuestaDTO getRespuestaByidServidor(Context context, int idRespuestaServidor) {
        RespuestaDTO restRespuesta = null;
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        if (m_Conexion != null) {
            // The column order differs from getRespuestaNoUploaded: fechaSubida sits at 16 and
            // terminos moves to the end at 21. An index change in one method must be checked
            // separately in the other.
            Cursor cursor  = m_Conexion.query("respuesta", new String[]{ "idRespuesta"
                            ,"idAsignacion","idEncuesta", "idInstancia", "fechaRespuesta","latitud"
                            , "longitud", "comentario", "tipoComentario", "medio"
                            , "valorNps", "comentarioNps", "valorDc", "comentarioDc", "respDc"
                            , "respRealDc", "fechaSubida","terminosV2idCheckbox1","terminosV2valor1","terminosV2idCheckbox2","terminosV2valor2"
                            , "terminos"
                    },
                    "idRespuestaServidor = '"+idRespuestaServidor+"'",null, null, null, null, "0,1");
            if(cursor.moveToFirst()) {
                restRespuesta = new RespuestaDTO();
                restRespuesta.setIdRespuesta(cursor.getInt(0));
                // The signature is kept apart (guardaRespuesta saves it in FIRMA_CLIENTE).
                restRespuesta.setFirmaBase64(new FirmaDBO().getFirma(restRespuesta.getIdRespuesta(), context));
                restRespuesta.setIdAsignacion(cursor.getInt(1));
                restRespuesta.setIdEncuesta(cursor.getInt(2));
                restRespuesta.setIdInstancia(cursor.getInt(3));
                // Set fecha respuesta
                Calendar fechaRespuesta = Calendar.getInstance();
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                try {
                    fechaRespuesta.setTime(dateFormatter.parse(cursor.getString(4)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                restRespuesta.setFechaRespuesta(fechaRespuesta);
                restRespuesta.setLatitud(cursor.getDouble(5));
                restRespuesta.setLongitud(cursor.getDouble(6));
                restRespuesta.setComentario(ValidadorUtil.limpiarCadena(cursor.getString(7)));
                restRespuesta.setTipoComentario(cursor.getInt(8));
                restRespuesta.setMedio(ValidadorUtil.limpiarCadena(cursor.getString(9)));
                // The server id is copied from the argument, not read from the row, since the
                // selection already guarantees that they match.
                restRespuesta.setIdRespuestaServidor(idRespuestaServidor);

                if(!cursor.isNull(10)){
                    RespuestaNpsDTO restRespuestaNPS = new RespuestaNpsDTO();
                    restRespuestaNPS.setValor(cursor.getInt(10));
                    restRespuestaNPS.setComentario(ValidadorUtil.limpiarCadena(cursor.getString(11)));
                    restRespuesta.setRespuestaNps(restRespuestaNPS);
                }
                // Same rule as the NPS part above: a NULL valorDc means no double-click part, and
                // getRespuestaDc stays unset.
                if(!cursor.isNull(12)){
                    RespuestaDcDTO restRespuestaDC = new RespuestaDcDTO();
                    restRespuestaDC.setValor(ValidadorUtil.limpiarCadena(cursor.getString(12)));
                    restRespuestaDC.setComentario(ValidadorUtil.limpiarCadena(cursor.getString(13)));
                    restRespuestaDC.setResp(cursor.getInt(14));
                    restRespuestaDC.setRespReal(cursor.getInt(15));
                    restRespuesta.setRespuestaDc(restRespuestaDC);
                }

                // Set fecha subida
                Calendar fechaSubida = Calendar.getInstance();
                try {
                    // A NULL column or a parse failure leaves it at the current time.
                    if(!cursor.isNull(16))
                    fechaSubida.setTime(dateFormatter.parse(cursor.getString(16)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                restRespuesta.setFechaSubida(fechaSubida);
                restRespuesta.setTerminosV2idCheckbox1(cursor.getInt(17));
                restRespuesta.setTerminosV2valor1(cursor.getInt(18));
                restRespuesta.setTerminosV2idCheckbox2(cursor.getInt(19));
                restRespuesta.setTerminosV2valor2(cursor.getInt(20));
                restRespuesta.setTerminos(cursor.getInt(21));

                // Asignamos las respuestas de encuesta
                Cursor cursorRpe = m_Conexion.query("respuestaOpcion", new String[] { "idPregunta", "respuesta" }
                        , "idRespuesta = " + restRespuesta.getIdRespuesta(), null, null, null, null);
                if(cursorRpe.moveToFirst()){
                    do{
                        RespuestaPreguntaEncuestaDTO restRpe = new RespuestaPreguntaEncuestaDTO();
                        restRpe.setIdPregunta(cursorRpe.getInt(0));
                        restRpe.setRespuesta(cursorRpe.getInt(1));
                        restRespuesta.getrPreguntasEncuestas().add(restRpe);
                    }while(cursorRpe.moveToNext());
                }
                cursorRpe.close();
                // Asignamos las respuestas de preguntas abiertas
                Cursor cursorRpa = m_Conexion.query("respuestaAbierta", new String[]{"idPreguntaAbierta","respuesta"}
                        , "idRespuesta = " + restRespuesta.getIdRespuesta(), null, null,null, null);
                if(cursorRpa.moveToFirst()){
                    do{
                        RespuestaPreguntaAbiertaDTO restRpa = new RespuestaPreguntaAbiertaDTO();
                        restRpa.setIdPregunta(cursorRpa.getInt(0));
                        restRpa.setRespuesta(ValidadorUtil.limpiarCadena(cursorRpa.getString(1)));
                        restRespuesta.getrPreguntasAbiertas().add(restRpa);
                    }while(cursorRpa.moveToNext());
                }
                cursorRpa.close();
                //respuestaMultiple
                Cursor respuestaMultiple = m_Conexion.query("respuestaPreguntaMultiple", new String[] {"idRepuestaPreguntaMultiple", "idPreguntaMultiple","idOpcionPreguntaMultiple"}
                        , "idRespuesta = " + restRespuesta.getIdRespuesta(),null, null, null, null);
                if(respuestaMultiple.moveToFirst()){
                    ArrayList<RespuestaPreguntaMultiple> listMultiple = new ArrayList<>();
                    do {
                        RespuestaPreguntaMultiple rpm = new RespuestaPreguntaMultiple();
                        rpm.setIdRespuestaMultiple(respuestaMultiple.getInt(0));
                        rpm.setIdPreguntaMultiple(respuestaMultiple.getInt(1));
                        rpm.setIdOpcionPreguntaMultiple(respuestaMultiple.getInt(2));
                        listMultiple.add(rpm);
                    }while(respuestaMultiple.moveToNext());
                    if(listMultiple.size() > 0) restRespuesta.setRespuestaPreguntaMultiple(listMultiple);
                }
                //cerrando cursor
                respuestaMultiple.close();
            }
            cursor.close();
        }
        return restRespuesta;
    }

    /**
     * Marks an answer as uploaded by storing the server id and the current time as fechaSubida, in
     * the same pattern the read methods parse. The row is matched by the local idRespuesta, so the
     * DTO must carry it, as both read methods set it. A server id of 0 leaves the row pending for
     * getRespuestaNoUploaded.
     */
    public static void actualizaRespuestaIdServidor(RespuestaDTO restRespuesta, int idRespuestaServidor, Context context)
    {
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        if (m_Conexion != null) {
            ContentValues cv = new ContentValues();
            cv.put("idRespuestaServidor", idRespuestaServidor);
            Calendar fechaSubida = Calendar.getInstance();
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String s_fechaSubida = dateFormatter.format(fechaSubida.getTime());
            cv.put("fechaSubida", s_fechaSubida);
            m_Conexion.update("respuesta", cv, "idRespuesta = " + restRespuesta.getIdRespuesta(), null );
        }
    }

    /**
     * Lists the user's assigned surveys, sorted by orden. The inner join drops assignments whose
     * survey row is missing, so a survey removed by eliminarEncuestaById leaves the list even
     * though its usuarioEncuesta row remains. Returns an empty list, never null.
     */
    public static ArrayList<ListadoEncuestasDTO> getListadoEncuestaByUsuario(UsuarioDTO restUsuario, Context context)
    {
        ArrayList<ListadoEncuestasDTO> lstEncuestas = new ArrayList<>();
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        if (m_Conexion != null) {
            String sql = "SELECT t1.idEncuesta, t1.hash AS hash, t2.nombre AS nombre, t1.personal "
                    + "FROM usuarioEncuesta AS t1 "
                    + "INNER JOIN encuesta AS t2 "
                    + "ON (t1.idEncuesta = t2.idEncuesta) "
                    + " WHERE t1.idUsuario = '" + restUsuario.getIdUsuario() +"' "
                    + "ORDER BY orden";
            Cursor cursor = m_Conexion.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do{
                    ListadoEncuestasDTO restListado = new ListadoEncuestasDTO();
                    // Each item gets idEncuesta, hash, nombre and personal. idAsignacion and orden
                    // are not loaded into these items.
                    restListado.setIdEncuesta(cursor.getInt(0));
                    restListado.setHash(ValidadorUtil.limpiarCadena(cursor.getString(1)));
                    restListado.setNombre(ValidadorUtil.limpiarCadena(cursor.getString(2)));
                    restListado.setPersonal(ValidadorUtil.limpiarCadena(cursor.getString(3)));
                    lstEncuestas.add(restListado);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return lstEncuestas;
    }

    /**
     * Deletes a survey and its child tables, but leaves the usuarioEncuesta rows and any stored
     * answers in place. desasignaEncuestaUsuario and borrarEncuestasByIdUsuario remove
     * assignments. There is no transaction, so each delete commits on its own.
     */
    public static void eliminarEncuestaById(int id_encuesta, Context context)
    {
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        if (m_Conexion != null) {
            m_Conexion.delete("encuestaDobleClick", "idEncuesta = " + id_encuesta, null);
            m_Conexion.delete("preguntaAbierta", "idEncuesta = " + id_encuesta, null);
            m_Conexion.delete("preguntaEncuesta", "idEncuesta = " + id_encuesta, null);
            m_Conexion.delete("buzon", "idEncuesta = " + id_encuesta, null);
            m_Conexion.delete("ordenComponentes", "id_encuesta = " + id_encuesta, null);
            m_Conexion.delete("URL_REDIRECT_FSR", "id_encuesta = " + id_encuesta, null);

            //PREGUNTA MULTIPLE
            EncuestaDTO encuesta = EncuestaDBO.getEncuestaById(id_encuesta, context);

            if(encuesta != null && encuesta.getPreguntaMultiple() != null)
            {
                // The question rows are deleted by survey id, but its options can only be found
                // through the ids loaded above, because option rows carry no survey id.
                m_Conexion.delete("preguntaMultiple", "idEncuesta = "+id_encuesta, null);
                if(encuesta.getPreguntaMultiple().getOpciones() != null && encuesta.getPreguntaMultiple().getOpciones().length > 0)
                {
                    // Each option is deleted by its own id. Options appear in the DTO only when
                    // getEncuestaById found at least one option row for the question.
                    for(int i = 0; i < encuesta.getPreguntaMultiple().getOpciones().length; i++){
                        m_Conexion.delete("opcionPreguntaMultiple", "idOpcionPreguntaMultiple = "+ encuesta.getPreguntaMultiple().getOpciones()[i].getIdOpcionPreguntaMultiple(),null);
                    }
                }
            }
            // The survey row is deleted last, because the multiple-choice step above needs it in
            // order to load the survey.
            m_Conexion.delete("encuesta", "idEncuesta = " + id_encuesta, null);
        }
    }

    /**
     * Removes every assignment held by the user. The surveys and their child rows stay, and
     * getListadoEncuestaByUsuario then returns an empty list for this user.
     */
    public static void borrarEncuestasByIdUsuario(int id_usuario, Context context)
    {
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        if (m_Conexion != null) {
            m_Conexion.delete("usuarioEncuesta", "idUsuario = " + id_usuario, null);
        }
    }

    /**
     * Removes one user–survey assignment. getEncuestaByHash no longer finds that row's hash, but
     * the survey itself and its child rows stay.
     */
    public static void desasignaEncuestaUsuario(int id_usuario, int id_encuesta, Context context)
    {
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        if (m_Conexion != null) {
            m_Conexion.delete("usuarioEncuesta", "idUsuario = " + id_usuario + " AND idEncuesta = " + id_encuesta, null);
        }
    }

    /**
     * Counts the answers whose idRespuestaServidor is NULL, the state that guardaRespuesta leaves
     * them in. A count query always returns one row, so the result is 0 only when nothing is
     * pending or the connection is null.
     */
    public static int countEncuestasPorSubir(Context context)
    {
        int total = 0;
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        if (m_Conexion != null) {
            Cursor cursor  = m_Conexion.query("respuesta", new String[] {"count(idRespuesta)"}
                                , "idRespuestaServidor IS NULL", null, null, null, null);
            if(cursor.moveToFirst()){
                total = cursor.getInt(0);
            }
            cursor.close();
        }
        return total;
    }

    /**
     * Counts like countEncuestasPorSubir, but only rows with a non-NULL comentario. An empty
     * comment string still counts.
     */
    public static int countComentariosPorSubir(Context context)
    {
        int total = 0;
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        if (m_Conexion != null) {
            Cursor cursor  = m_Conexion.query("respuesta", new String[] {"count(idRespuesta)"}
                    , "idRespuestaServidor IS NULL AND comentario IS NOT NULL", null, null, null, null);
            if(cursor.moveToFirst()){
                total = cursor.getInt(0);
            }
            cursor.close();
        }
        return total;
    }

    public static void asignaListadoEncuesta(UsuarioDTO restUsuario, ArrayList<ListadoEncuestasDTO> restListado, Context context) {
        // Solo arma los valores de cada encuesta; no se insertan en la base de datos.
        SQLiteDatabase m_Conexion = Conexion.getInstance(context).getWritableDatabase();
        if (m_Conexion != null) {
            ContentValues cv = new ContentValues();
            for(ListadoEncuestasDTO restEncuesta : restListado)
            {
                cv.clear();
                //idUsuario
                cv.put("idUsuario", restUsuario.getIdUsuario());
                //idEncuesta
                cv.put("idEncuesta", restEncuesta.getIdEncuesta());
                //hash
                cv.put("hash", restEncuesta.getHash());
                //personal
                cv.put("personal", restEncuesta.getPersonal());
            }
        }
    }

}
