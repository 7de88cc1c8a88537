package com.lansator.queopPro.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.helper.Autoupdater;

/**
 * Checks for a new version on create. If there is one, it turns off kiosk mode and installs it.
 * Otherwise, or after an error, it returns to the survey, the survey board or to login; an error
 * (version not read, install failed) is shown there.
 */
public class ActualizaApp extends AppCompatActivity {
    private ProgressBar progress;
    private Autoupdater updater;
    protected PowerManager.WakeLock wakelock;

    private boolean contieneError = false;

    private Runnable finishBackgroundDownload = new Runnable() {
        public void run() {
            if(updater.isNewVersionAvailable()){
                actualiza();
            }else{
                vuelveEncuesta();
            }
        }
    };

    private Runnable finishBackgroundDownloadError = new Runnable() {
        public void run() {
            contieneError = true;
            vuelveEncuesta();
        }
    };

    private Runnable finaliza = new Runnable() {
        public void run() {
            finish();
        }
    };

    private Runnable finalizaError = new Runnable() {
        public void run() {
            try{
                // If the toast itself fails, contieneError is set so that vuelveEncuesta passes
                // contieneError=1 to the next screen.
                Toast.makeText(getApplicationContext(),R.string.update_error, Toast.LENGTH_LONG).show();
            }catch(Exception e){
                contieneError = true;
                e.printStackTrace();
            }


            vuelveEncuesta();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualiza_app);
        progress = findViewById(R.id.progressBar);

        // updater must be assigned before any download callback runs, because every callback reads
        // it.
        updater = new Autoupdater(this,this,false);
        updater.DownloadData(finishBackgroundDownload, finishBackgroundDownloadError);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        final Session session = (Session)getApplicationContext();

        wakelock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE
                , Constantes.etiquetaWakeUp);
        // Because it is not reference-counted, a single release frees the lock however many times
        // acquire was called.
        wakelock.setReferenceCounted(false);
        wakelock.acquire();

        // The action bar is hidden only when the session is locked.
        if(session.isLocked()) {
            ActionBar actionBar;
            actionBar = getSupportActionBar();
            if (actionBar != null) {

                actionBar.hide();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing here keeps this screen out of the back stack once it is no longer visible.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wakelock.release();
    }

    private void actualiza(){
        Context context = getApplicationContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(Constantes.PREF_KIOSK_MODE, false);

        // commit() writes synchronously, so kiosk mode is already stored as off before the install
        // starts.
        editor.commit();

        updater.InstallNewVersion(finaliza,finalizaError,progress);
    }

    private void vuelveEncuesta(){
        Session s = (Session)this.getApplicationContext();
        s.setTimeoutAlternativoUpdate(1000*60);

        Intent i;

        // A user with tipoListado 0 goes straight to Encuesta and any other value goes to
        // SeleccionarEncuesta. With no user, Login opens without isAuto.
        if(s.getUsuario()!=null){
            if(s.getUsuario().getTipoListado()==0){
                i = new Intent(this, Encuesta.class);
                i.putExtra("isAuto",false);
            }else{
                i = new Intent(this, SeleccionarEncuesta.class);
                i.putExtra("isAuto",false);
            }
        }else{

            i = new Intent(this, Login.class);
        }


        if(contieneError){
            i.putExtra("contieneError",1);
        }

        startActivity(i);
        finish();
    }
}
