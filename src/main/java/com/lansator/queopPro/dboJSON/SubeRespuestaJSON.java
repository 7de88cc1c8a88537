package com.lansator.queopPro.dboJSON;

import android.content.Context;

import com.lansator.queopPro.dboJSON.exception.SubeRespuestaJSONException;
import com.lansator.queopPro.dto.RespuestaDTO;

public class SubeRespuestaJSON {
    /**
     * Uploads a stored answer and returns the id that the service gave it.
     */
    public static int subeRespuesta(RespuestaDTO respuesta, Context c) throws SubeRespuestaJSONException {
        try {
            Object content = LlamadaServicioJSON.llamar("subeRespuesta", respuesta, c);
            return Integer.parseInt(String.valueOf(content));
        }
        catch (Exception e) {
            throw new SubeRespuestaJSONException(e.getMessage());
        }
    }
}
