package com.lansator.queopPro.dboJSON;

import android.content.Context;

import com.lansator.queopPro.dboJSON.exception.KeepAliveJSONException;
import com.lansator.queopPro.dto.KeepAliveDTO;

public class KeepAliveJSON {
    /**
     * Tells the service that this tablet is alive, and in what state.
     */
    public static void enviarKeepAlive(KeepAliveDTO keepAlive, Context c) throws KeepAliveJSONException {
        try {
            LlamadaServicioJSON.llamar("keepAlive", keepAlive, c);
        }
        catch (Exception e) {
            throw new KeepAliveJSONException(e.getMessage());
        }
    }
}
