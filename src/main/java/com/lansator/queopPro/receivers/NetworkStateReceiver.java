package com.lansator.queopPro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dboJSON.SubeRespuestaJSON;
import com.lansator.queopPro.dboJSON.exception.SubeRespuestaJSONException;
import com.lansator.queopPro.dto.RespuestaDTO;

/**
 * Uploads the stored answers that the service has not received yet: when a screen asks for it
 * and when the network comes back.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Only one upload runs at a time, so no answer is sent twice.
     */
    private static boolean subiendo = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            subirRespuesta(context);
        }
    }

    /**
     * Starts, off the UI thread, the upload of every stored answer without a server id; each one
     * gets the id that the service gives it. It stops at the first failure; the rest wait for the
     * next call.
     */
    public void subirRespuesta(Context context) {
        final Context appContext = context.getApplicationContext();
        synchronized (NetworkStateReceiver.class) {
            if (subiendo) {
                return;
            }
            subiendo = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RespuestaDTO respuesta;
                    while ((respuesta = EncuestaDBO.getRespuestaNoUploaded(appContext)) != null) {
                        int idServidor = SubeRespuestaJSON.subeRespuesta(respuesta, appContext);
                        EncuestaDBO.actualizaRespuestaIdServidor(respuesta, idServidor, appContext);
                    }
                } catch (SubeRespuestaJSONException e) {
                    Log.w("subirRespuesta", e.getMessage());
                } finally {
                    synchronized (NetworkStateReceiver.class) {
                        subiendo = false;
                    }
                }
            }
        }).start();
    }
}
