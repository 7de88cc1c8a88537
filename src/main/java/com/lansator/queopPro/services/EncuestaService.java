package com.lansator.queopPro.services;

import android.content.Context;

import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.receivers.NetworkStateReceiver;

public class EncuestaService {

    /**
     * Uploads the stored answers, off the UI thread.
     */
    public static void run(Context context) {
        new NetworkStateReceiver().subirRespuesta(context);
    }

    /**
     * The survey as the local database holds it (the download keeps it up to date), so it makes
     * no network call.
     */
    public static EncuestaDTO getLastEncuestaById(int idEncuesta, Context context) {
        return EncuestaDBO.getEncuestaById(idEncuesta, context);
    }
}
