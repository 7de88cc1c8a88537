/*
 * Builds a device status record on the calling thread and sends it from a background AsyncTask
 * through KeepAliveJSON. The record combines the identifier stored in a file in the app's files
 * directory, the current survey and assignment from the Session, the user's instance and branch,
 * the Android ID, the current time, and device, OS, network and app version details. The
 * background step sends only when more than Constantes.keepAliveDelay milliseconds have passed
 * since the last send, tracked in a static field shared by all instances.
 */
package com.lansator.queopPro.emiters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.dboJSON.KeepAliveJSON;
import com.lansator.queopPro.dboJSON.exception.KeepAliveJSONException;
import com.lansator.queopPro.dto.KeepAliveDTO;
import com.lansator.queopPro.helper.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Sends a device status ping on a loop. run() sends once right away, and each finished task posts
 * the next run after Constantes.keepAliveDelay, until stop() removes the pending one and keeps a
 * task still running from posting another.
 */
public class KeepAliveEmiter {

    private Context context;
    private KeepAliveRunnable keepAliveRunnable = new KeepAliveRunnable();
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * emitter; constructing it on a thread without a looper throws.
     */
    private Handler handler = new Handler();
    private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set by run() and stop() and read in onPostExecute, where it decides whether another round is
     * posted.
     */
    private boolean detenido;

    public KeepAliveEmiter(Context context){
        super();
        this.context = context;
    }

    public void run(){
        detenido = false;
        onKeepAlive();
    }

    public void stop(){
        detenido = true;
        handler.removeCallbacks(keepAliveRunnable);
    }

    private void onKeepAlive(){
        Session session = (Session)context.getApplicationContext();
        KeepAliveAsyncTask keepAliveAsyncTask = new KeepAliveAsyncTask(context);
        Calendar c = Calendar.getInstance();
        KeepAliveDTO keepAliveDTO = new KeepAliveDTO();
        File path = context.getFilesDir();
        File file = new File(path, Constantes.fileIdentificador);
        // Lines are joined with newlines and the result is trimmed, so a one-line file yields its
        // content without the trailing newline. If the file cannot be opened or read, the error is
        // printed and whatever was read so far is used.
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        keepAliveDTO.setIdentificador(text.toString().trim());

        // With no survey in progress, both ids are sent as 0.
        if( session.getEncuestaActual() != null ){
            keepAliveDTO.setIdEncuesta(session.getEncuestaActual().getIdEncuesta());
            keepAliveDTO.setIdAsignacion(session.getEncuestaActual().getIdAsignacion());
        } else {
            keepAliveDTO.setIdEncuesta(0);
            keepAliveDTO.setIdAsignacion(0);
        }
        // The session's user must be set, because getUsuario() is dereferenced with no null check.
        keepAliveDTO.setIdInstancia(session.getUsuario().getIdInstancia());
        keepAliveDTO.setIdSucursal(session.getUsuario().getIdSucursal());
        keepAliveDTO.setCodTablet(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        keepAliveDTO.setFechaActual(df.format(c.getTime()));

        keepAliveDTO.setModeloTablet(Build.MANUFACTURER + " - " + Build.MODEL);
        keepAliveDTO.setVersionAndroid(Build.VERSION.RELEASE);
        keepAliveDTO.setTipoRed(NetworkUtil.getNetworkType(context));
        try {
            // If the package lookup fails, the version is left unset and the record is still
            // handed to the task.
            keepAliveDTO.setVersionApp(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        keepAliveAsyncTask.execute(keepAliveDTO);
    }

    class KeepAliveRunnable implements Runnable {
        @Override
        public void run() {
            onKeepAlive();
        }
    }
    
    /**
     * Static, so one send time is shared by every emitter instance and survives a stop() followed
     * by run(). It starts at 0, so the first difference is the whole epoch time and the first
     * round sends.
     */
    static private long timeAnterior;

    class KeepAliveAsyncTask extends AsyncTask<KeepAliveDTO, Void, Void> {

        private Context context;
        public KeepAliveAsyncTask(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(KeepAliveDTO... params) {
            try {
                long timeActual = System.currentTimeMillis();
                long dif = timeActual - timeAnterior;
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                String fechaAnterior = sdf.format(new Date(timeAnterior));
                String fechaActual = sdf.format(new Date(timeActual));
                
                Log.i("INFO", "timeAnterior: "+timeAnterior + " ("+fechaAnterior+")");
                Log.i("INFO", "timeActual: "+timeActual + " ("+fechaActual+")");
                Log.i("INFO", "dif: "+dif +" ms");

                // A negative difference means the clock went back, so send anyway
                if(dif < 0 || dif > Constantes.keepAliveDelay) {
                	// Stored before the send, so a send that throws still counts and the next
                	// attempt waits a full delay. If the delay were 60000 ms, a round 30000 ms
                	// after the last send would only log the times and skip.
                	timeAnterior = timeActual;
                	Log.i("Keep Alive", "Enviando Keep Alive: "+params[0].toString());
                	KeepAliveJSON.enviarKeepAlive(params[0], context);
                }
                
            } catch (KeepAliveJSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The next run is posted whether this one sent, skipped or failed, unless stop() came
            // in the meantime.
            if (!detenido)
                handler.postDelayed(keepAliveRunnable, Constantes.keepAliveDelay);
        }

    }
}
