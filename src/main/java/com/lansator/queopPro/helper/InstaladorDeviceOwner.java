/*
 * Downloads an APK over HTTP on its own thread and streams the bytes straight into a
 * PackageInstaller session, then commits that session so the system installs the package. The
 * constructor only stores the context, package name, download URL, progress bar and two callbacks.
 * start() runs run(), which passes them to instalar. instalar moves the progress bar as bytes
 * arrive, then runs the success callback after the commit call or the error callback on any
 * exception.
 */
package com.lansator.queopPro.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;

import com.lansator.queopPro.activities.Login;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Herramienta para instalar aplicaciones descargadas mediante PackageInstaller.
 *
 * Esta herramienta permite lograr instalaciones sin intervención del usuario
 * requiriendo que la app sea el dueño del dispositivo (device owner).
 */

public class InstaladorDeviceOwner extends Thread {
    private Context context;
    private String packageName;
    /**
     * Download URL, handed to instalar as nombreDestino.
     */
    private String ruta;
    private ProgressBar progressBar;
    /**
     * Runs on this worker thread as soon as session.commit returns, which is before the system has
     * finished installing.
     */
    private Runnable onFinishRunnable;
    private Runnable onFinishErrorRunnable;

    public InstaladorDeviceOwner(Context context, String packageName, String ruta, ProgressBar progressBar, Runnable onFinishRunnable, Runnable onFinishErrorRunnable) {
        this.context = context;
        this.packageName = packageName;
        this.ruta = ruta;
        this.progressBar = progressBar;
        this.onFinishErrorRunnable = onFinishErrorRunnable;
        this.onFinishRunnable = onFinishRunnable;
    }

    @Override
    public void run() {
        instalar(context, packageName, ruta);
    }

    /**
     * One size is shared by the read array and both buffered streams, so each read fills at most
     * one buffer.
     */
    private static final int BUFFER_SIZE = 8192;

    public void instalar(Context context, String packageName, String nombreDestino) {
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(packageName);
        try {
            int sessionId = packageInstaller.createSession(params);
            PackageInstaller.Session session = packageInstaller.openSession(sessionId);
            // Offset 0 and length -1 open the session write stream without declaring a size,
            // because the download length may be unknown.
            OutputStream os = session.openWrite(packageName, 0, -1);

            URL url = new URL(nombreDestino);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");

            c.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            c.setRequestProperty("Accept", "*/*");
            // Only a 120 s read timeout is set, so a stalled transfer fails into the catch block
            // and the error callback.
            c.setReadTimeout(120000);
            c.connect();

            InputStream in = c.getInputStream();

            List<String> ml = c.getHeaderFields().get("content-Length");

            String tamanioStr = (ml != null && !ml.isEmpty()) ? ml.get(0) : null;

            // Stays 0 when the header is missing or cannot be parsed, and that turns off the
            // progress updates in the loop below.
            long tamanio = 0;

            if (tamanioStr != null) {
                try {
                    Log.i("Tamano actualizacion", tamanioStr);
                    tamanio = Long.parseLong(tamanioStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            progressBar.setMax(100);

            byte data[] = new byte[BUFFER_SIZE];
            long total = 0;

            BufferedInputStream bin = new BufferedInputStream(in, BUFFER_SIZE);

            BufferedOutputStream bos = new BufferedOutputStream(os, BUFFER_SIZE);

            int count = 0;
            while ((count = bin.read(data, 0, BUFFER_SIZE)) != -1) {
                bos.write(data, 0, count);

                total += count;
                if (tamanio > 0) {
                    // Percentage from bytes copied so far: 512000 of 1024000 gives 51200000 /
                    // 1024000 = 50.
                    progressBar.setProgress(Math.round((total * 100) / tamanio));
                }
            }
            bos.flush();

            Log.w("InstalaDO", "Se copiaron " + total + " bytes");
            // Bytes are flushed, synced and the stream closed before commit, so the session holds
            // the whole APK when installation starts.
            session.fsync(os);
            os.close();
            Log.w("InstalaDO", "Copiada nueva version, a hacer el commit");
            // The IntentSender tells the system which PendingIntent to fire when the install
            // result is known.
            session.commit(createIntentSender(context, sessionId));
            Log.w("InstalaDO", "Se hizo el commit");
            if (onFinishRunnable != null) {
                onFinishRunnable.run();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (onFinishErrorRunnable != null) {
                this.onFinishErrorRunnable.run();
            }

        }
    }

    /**
     * Builds a PendingIntent aimed at Login and uses sessionId as the request code, so each
     * session gets its own intent. It is mutable on Android 12 and up, where a mutability flag
     * must be given, and has no flags below that.
     */
    private IntentSender createIntentSender(Context context, int sessionId) {
        Intent intent =
                new Intent( context.getApplicationContext(), Login.class );

        // Crear objecto de la clase android.app.PendingIntent
        PendingIntent pendingintent =
                PendingIntent.getActivity(context, sessionId, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0 );

        return pendingintent.getIntentSender();
    }
}
