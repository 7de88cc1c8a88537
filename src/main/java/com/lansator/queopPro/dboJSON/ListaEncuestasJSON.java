/*
 * Asks the service for the surveys of an instance and turns the JSON content into a list.
 */
package com.lansator.queopPro.dboJSON;

import android.content.Context;

import com.lansator.queopPro.dboJSON.exception.ListarEncuestasJSONException;
import com.lansator.queopPro.dto.ListadoEncuestasDTO;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

public class ListaEncuestasJSON {
    /**
     * The surveys that the service assigns to the logged-in user of this instance, in their order.
     */
    public static ArrayList<ListadoEncuestasDTO> getEncuestasByIdentificador(int idInstancia, Context c)
            throws ListarEncuestasJSONException {
        try {
            Object content = LlamadaServicioJSON.llamar("getEncuestasByIdentificador", idInstancia, c);
            // Any failure, in the call or in parsing, ends in the catch below and is rethrown
            // carrying the same message.
            ListadoEncuestasDTO[] listado = new Gson().fromJson(String.valueOf(content), ListadoEncuestasDTO[].class);
            // Copying into an ArrayList lets callers add or remove items, which the fixed-size
            // Arrays.asList view would refuse.
            return new ArrayList<>(Arrays.asList(listado));
        }
        catch (Exception e) {
            throw new ListarEncuestasJSONException(e.getMessage());
        }
    }
}
