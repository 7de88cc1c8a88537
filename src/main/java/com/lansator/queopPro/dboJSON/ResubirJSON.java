package com.lansator.queopPro.dboJSON;

import android.content.Context;

import com.lansator.queopPro.dboJSON.exception.ResubirInfoException;
import com.lansator.queopPro.dto.KeepAliveDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.google.gson.Gson;

public class ResubirJSON {
    /**
     * The server ids of the answers that the service wants this tablet to send again.
     */
    public static int[] getListadoResubir(KeepAliveDTO keepAlive, Context c) throws ResubirInfoException {
        try {
            Object content = LlamadaServicioJSON.llamar("getListadoResubir", keepAlive, c);
            return content == null ? new int[0] : new Gson().fromJson(content.toString(), int[].class);
        }
        catch (Exception e) {
            throw new ResubirInfoException(e.getMessage());
        }
    }

    /**
     * Sends again an answer that the service already has under its server id.
     */
    public static void actualizaRespuesta(RespuestaDTO respuesta, Context c, int intento) throws ResubirInfoException {
        try {
            LlamadaServicioJSON.llamar("actualizaRespuesta", respuesta, c);
        }
        catch (Exception e) {
            throw new ResubirInfoException(e.getMessage());
        }
    }
}
