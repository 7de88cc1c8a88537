package com.lansator.queopPro.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import com.lansator.queopPro.Constantes;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads the app's published version from Constantes.urlActualizaAppJson
 * ({"versionCode":N,"versionName":"...","url":"<apk>"}) and installs that APK through
 * InstaladorDeviceOwner.
 */
public class Autoupdater {

    private Context context;
    private Activity activity;
    private int versionCodeNueva = 0;
    private String urlApk;

    /**
     * Every caller passes false as the third argument, and nothing here depends on it.
     */
    public Autoupdater(Context context, Activity activity, boolean forzar) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Reads the published version off the UI thread, then runs onFinish (or onError, which may be
     * null, when it can't be read) on the UI thread.
     */
    public void DownloadData(final Runnable onFinish, final Runnable onError) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable siguiente = onFinish;
                try (InputStream in = new URL(Constantes.urlActualizaAppJson).openStream()) {
                    ByteArrayOutputStream texto = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        texto.write(buffer, 0, n);
                    }
                    JSONObject version = new JSONObject(texto.toString("UTF-8"));
                    versionCodeNueva = version.getInt("versionCode");
                    urlApk = version.getString("url");
                } catch (Exception e) {
                    Log.e("Autoupdater", "No se pudo leer la versión publicada: " + e.getMessage());
                    siguiente = onError;
                }
                if (siguiente != null) {
                    activity.runOnUiThread(siguiente);
                }
            }
        }).start();
    }

    public boolean isNewVersionAvailable() {
        try {
            int instalada = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return urlApk != null && versionCodeNueva > instalada;
        } catch (Exception e) {
            return false;
        }
    }

    public void InstallNewVersion(Runnable onFinish, Runnable onError, ProgressBar progressBar) {
        new InstaladorDeviceOwner(context, context.getPackageName(), urlApk, progressBar, onFinish, onError).start();
    }
}
