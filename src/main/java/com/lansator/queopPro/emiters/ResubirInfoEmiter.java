/*
 * Runs the same Handler-and-AsyncTask loop as KeepAliveEmiter, but to re-upload stored responses.
 * Each round builds a smaller record (the identifier from the file, instance, Android ID, OS
 * version, network type and app version). When more than Constantes.resubirRespuestaDelay has
 * passed and re-uploading is enabled, the background step asks ResubirJSON for a list of server
 * ids. It then loads each matching response from EncuestaDBO and sends it again through
 * actualizaRespuesta.
 */
package com.lansator.queopPro.emiters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dboJSON.ResubirJSON;
import com.lansator.queopPro.dboJSON.exception.ResubirInfoException;
import com.lansator.queopPro.dto.KeepAliveDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.helper.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ResubirInfoEmiter {

	    private Context context;
	    private ResubirInfoRunnable resubirEncuestaRunnable = new ResubirInfoRunnable();
	    private Handler handler = new Handler();
	    private boolean detenido;

	    public ResubirInfoEmiter(Context context){
	        super();
	        this.context = context;
	    }

	    public void run(){
	        detenido = false;
	        onGetListado();
	    }

	    public void stop(){
	        detenido = true;
	        handler.removeCallbacks(resubirEncuestaRunnable);
	    }
	    
	    /**
	     * Gathers the request record; it needs the session's user to be set and handles a missing
	     * identifier file the same way KeepAliveEmiter does.
	     */
	    private void onGetListado(){
	        Session session = (Session)context.getApplicationContext();
	        ResubirInfoAsyncTask resubirInfoAsyncTask= new ResubirInfoAsyncTask(context);
	        KeepAliveDTO keepAliveDTO = new KeepAliveDTO();
	        File path = context.getFilesDir();
	        File file = new File(path, Constantes.fileIdentificador);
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
            keepAliveDTO.setIdInstancia(session.getUsuario().getIdInstancia());
            keepAliveDTO.setCodTablet(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	        
	        keepAliveDTO.setVersionAndroid(Build.VERSION.RELEASE);
	        keepAliveDTO.setTipoRed(NetworkUtil.getNetworkType(context));
	        try {
	            keepAliveDTO.setVersionApp(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	        
	        resubirInfoAsyncTask.execute(keepAliveDTO);
	    }

	    class ResubirInfoRunnable implements Runnable {
	    	@Override
	        public void run() {
	    		onGetListado();
	        }
	    }

    /**
     * Its own static timer, separate from KeepAliveEmiter's, starting at 0 so the first round
     * passes the check.
     */
    static private long timeAnterior;
	    class ResubirInfoAsyncTask extends AsyncTask<KeepAliveDTO, Void, Void> {

	        private Context context;
	        public ResubirInfoAsyncTask(Context context) {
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
		            
					// A negative difference fails this check, so if the clock moves back, no round
					// runs until the clock passes the stored time plus the delay.
					if(timeActual-timeAnterior > Constantes.resubirRespuestaDelay) {
						// Set before the network work, so a round that throws still uses up the
						// window.
						timeAnterior = timeActual;

						// When disabled, the loop keeps running and reposting, but each round only
						// updates the timer.
						if (Constantes.resubirRespuestaEnabled) {
							int[] idslistados = ResubirJSON.getListadoResubir(params[0], context);

							// The returned array must not be null; an empty one ends the round.
							if (idslistados.length > 0) {
								for (int i = 0; i < idslistados.length; i++) {
									RespuestaDTO respuestaDTO = EncuestaDBO.getRespuestaByidServidor(context, idslistados[i]);
									// Ids with no matching local response are skipped.
									if (respuestaDTO != null) {
										ResubirJSON.actualizaRespuesta(respuestaDTO, context, 0);
									}
								}
							}
						}
					}
	            } catch (ResubirInfoException e) {
	                // Any ResubirInfoException from these calls ends the round, so ids after the
	                // failing one wait for a later round.
	                e.printStackTrace();
	            }
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	            super.onPostExecute(result);
	            // Reposted regardless of the outcome above, unless stop() came in the meantime.
	            if (!detenido)
	                handler.postDelayed(resubirEncuestaRunnable, Constantes.resubirRespuestaDelay);
	        }

	    }
	}
