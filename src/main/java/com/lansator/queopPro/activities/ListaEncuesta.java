/*
 * Shows the surveys assigned to the logged-in user and opens one of them in the Encuesta activity,
 * keeping the device in kiosk mode with a held wake lock. onCreate asks EncuestaRemoteController
 * for the survey list, and its results come back through the PostEjecucionEncuesta callbacks. A
 * survey opens in one of three ways: by restoring the hash saved in a file, by a tap on the list,
 * or by picking the first item after a 20 s delay. Every path goes through despliegaEncuesta,
 * which uses the shared isSurveyLoading flag to allow only one load at a time. onPostGetEncuesta
 * then stores the survey in the Session, starts Encuesta and finishes this activity.
 */
package com.lansator.queopPro.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.adapter.EncuestaAdapter;
import com.lansator.queopPro.controller.EncuestaRemoteController;
import com.lansator.queopPro.controller.LoginController;
import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dbo.LogDBO;
import com.lansator.queopPro.dialogs.MisDatosDialogFragment;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.ListadoEncuestasDTO;
import com.lansator.queopPro.dto.LogDTO;
import com.lansator.queopPro.emiters.ResubirInfoEmiter;
import com.lansator.queopPro.helper.BloqueoHelper;
import com.lansator.queopPro.helper.LanguageHelper;
import com.lansator.queopPro.helper.ScreenHelper;
import com.lansator.queopPro.interfaces.PosCargaInterface;
import com.lansator.queopPro.receivers.NetworkStateReceiver;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The Handler, the shared isSurveyLoading flag and the loading-dialog fields below are touched
 * from the list callbacks, the click listener and delayed runnables alike.
 */
public class ListaEncuesta extends AppCompatActivity {
    /**
     * Created only when a non-empty list arrives in onCargaEncuesta, so it is null before then;
     * the click listener and the auto-select runnable read it.
     */
    private EncuestaAdapter listaAdapter;
    private EncuestaRemoteController encuestaRemoteController;
    /**
     * Still null when onCreate passes it to the controller's constructor, because it gets a value
     * only in autoseleccionaEncuesta; onPostGetEncuesta dismisses it when set.
     */
    private ProgressDialog progressDialog;
    /**
     * Built while the activity is constructed on the main thread, so every runnable posted here
     * runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * A single instance is kept so that removeCallbacks in the click listener, despliegaEncuesta,
     * onCargaEncuesta and onStop can cancel the exact runnable that was posted.
     */
    private AutoseleccionaEncuestaRunnable autoseleccionaEncuestaRunnable = new AutoseleccionaEncuestaRunnable();
    /**
     * Delay in milliseconds before the first survey is auto-selected: 20000 ms is 20 seconds.
     */
    private static final int timeOutNormal = 20000;
    private ResubirInfoEmiter resubirInfo = new ResubirInfoEmiter(this);
    protected PowerManager.WakeLock wakelock;
    private BloqueoHelper bloqueoHelper;
    private ProgressDialog dialogoCargando;
    /**
     * Index into the messages of cambiaTextoCargaEncuesta; muestraDialogoCarga resets it to 0 each
     * time it shows the dialog.
     */
    private int id_mensaje_cargando;
    /**
     * Set to true by despliegaEncuesta and cleared only in onResume, so only the first of several
     * triggers (tap, delayed auto-select, download callback) actually starts a load.
     */
    private boolean isSurveyLoading = false;

    /**
     * Posted with timeOutNormal when no previous survey can be restored; if the list has items, it
     * shows the loading dialog and opens item 0 as an automatic selection.
     */
    class AutoseleccionaEncuestaRunnable implements Runnable {
        @Override
        public void run() {
            if(listaAdapter.getCount() > 0) {
                muestraDialogoCarga(true);
                autoseleccionaEncuesta();
            }
        }
    }

    /**
     * The helper is created lazily on the first focus gain and then reused; each call reapplies
     * the scroll block and the lock-task and hidden-UI state.
     */
    private void reaplicarBloqueos() {

        if (bloqueoHelper == null) {

            bloqueoHelper = new BloqueoHelper();
        }

        bloqueoHelper.bloqueaScroll((WindowManager) this.getApplicationContext().getSystemService(WINDOW_SERVICE), this, getResources(), this);
        ocultaUI();
    }

    /**
     * Enters or leaves lock task mode. On API 23+ the current mode is checked first, so start is
     * skipped when some lock is already active and stop is skipped when none is. On API 21-22 the
     * call is made without that check, and below API 21 nothing happens.
     */
    public void bloqueaApp(boolean bloquea) {

        // solo aplica para Api 21(android 5) o superior
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (bloquea) {

                try {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE) {
                            return;
                        }
                    }

                    startLockTask();
                } catch (Exception ex) {

                    // Failures are only logged, so the screen keeps working without the lock.
                    Log.e("POLICY", "Error startLockTask: " + ex.getMessage());
                }
            } else {

                try {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE) {
                            return;
                        }
                    }

                    stopLockTask();
                } catch (Exception ex) {

                    Log.e("POLICY", "Error stopLockTask: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * hideSystemUI runs first and the action bar is shown again afterwards, so the toolbar and its
     * menu stay visible while the system bars are hidden.
     */
    public void ocultaUI() {

        bloqueaApp(true);

        ScreenHelper screenHelper = new ScreenHelper();
        screenHelper.hideSystemUI(this, this);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only on gaining focus, which also happens after a dialog or a system panel closes, so
        // the lock and hidden UI are restored each time.
        if (hasFocus) {

            reaplicarBloqueos();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes resources resolve in the chosen language from the start
        // of the activity.
        super.attachBaseContext(LanguageHelper.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session sesion = (Session) getApplicationContext();
        // With no user in the Session, the activity goes back to Login and clears the task so Back
        // cannot return here; the return skips the code below that dereferences getUsuario().
        if(sesion.getUsuario() == null) {
            Intent router = new Intent(this, Login.class);
            router.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(router);
            finish();
            return;
        }

        // Aplicar idioma guardado
        LanguageHelper.applyLanguage(this, sesion.getUsuario().getIdioma());

        // Reads the identifier file line by line into Constantes.medio, trimmed. If the file
        // cannot be opened or read, only what was read so far is kept, which may be nothing. The
        // version dialog shows this value.
        File dir = getFilesDir();
        File file = new File(dir, Constantes.fileIdentificador);
        StringBuilder text = new StringBuilder();
        try
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = br.readLine()) != null)
            {
                text.append(line);
                text.append('\n');
            }
            br.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        Constantes.medio = text.toString().trim();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock keeps the screen fully on and turns it on when acquired, with no timeout.
        // Because it is not reference counted, a single release frees it; onPostGetEncuesta or
        // finalizar releases it.
        wakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "etiqueta:");
        wakelock.setReferenceCounted(false);
        wakelock.acquire();

        setContentView(R.layout.lista_encuestas_layout);


        // The survey list and the survey data come back through the PostEjecucionEncuesta
        // callbacks, which route into onCargaEncuesta and onPostGetEncuesta.
        encuestaRemoteController = new EncuestaRemoteController(progressDialog, this, new PostEjecucionEncuesta());
        encuestaRemoteController.cargaEncuestas(true, true);

        Toolbar toolbar = findViewById(R.id.toolbarSeleccionEncuesta);
        setSupportActionBar(toolbar);
        // The title joins the app name, the selection prompt and the user's branch.
        setTitle(getString(R.string.app_name) + " - " + getString(R.string.seleccioneEncuesta) +" "+ sesion.getUsuario().getSucursal());

        NetworkStateReceiver networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.subirRespuesta(this);
    }

    @Override
    protected void onPause() {
        // The resend emitter runs only while the activity is in the foreground: it is started in
        // onStart and onResume and stopped here.
        resubirInfo.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag on every resume lets a new selection start after the activity comes
        // back to the foreground, even if an earlier load had set it.
        isSurveyLoading = false;
        resubirInfo.run();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On a normal start onStart and then onResume both call run, so it is invoked twice in a
        // row.
        resubirInfo.run();
    }

    class ClickListListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A tap opens the survey as a manual choice (isAuto false) and cancels any pending
            // auto-selection.
            muestraDialogoCarga(true);
            despliegaEncuesta((ListadoEncuestasDTO) listaAdapter.getItem(i), false);
            handler.removeCallbacks(autoseleccionaEncuestaRunnable);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.listado_encuesta, menu);

        Session sesion = (Session) getApplicationContext();

        if(menu.findItem(R.id.cambiarSessionOption) != null) {
            // The session-change item is visible only when a current survey exists and its
            // getCambioSesionApp() is greater than 0; with no current survey it stays hidden.
            boolean hasSessionChanger = (sesion.getEncuestaActual() != null) ? (sesion.getEncuestaActual().getCambioSesionApp() > 0) : false;
            menu.findItem(R.id.cambiarSessionOption).setVisible(hasSessionChanger);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.misDatos:
                FragmentManager fm = getFragmentManager();
                final MisDatosDialogFragment fragment = new MisDatosDialogFragment();
                fragment.show(fm, "tagMisDatos");

                break;

            case R.id.configuracionAndroid:
                // The request code 0 is not handled anywhere in this activity.
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                break;
            case R.id.cerrarSessionOption:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.cerrarSessionString);
                builder.setCancelable(true);

                builder.setPositiveButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                // On confirmation: record the close with the login credentials and
                                // the current time, delete the stored login, open Login, then
                                // release the wake lock and finish through finalizar.
                                LogDTO log = new LogDTO();
                                Session sesion = (Session) getApplicationContext();
                                log.setUsuario(sesion.getLogin().getUser());
                                log.setPass(sesion.getLogin().getPass());
                                log.setFechaCierre(Calendar.getInstance());
                                LogDBO.guardarCierre(log,getApplicationContext());
                                Intent router = new Intent(ListaEncuesta.this, Login.class);
                                LoginController.deleteLogin(ListaEncuesta.this);
                                startActivity(router);
                                finalizar();
                            }
                        }
                );
                builder.setNegativeButton(
                        R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );
                AlertDialog alert = builder.create();
                alert.show();
                break;

            case R.id.versionApp:
                builder = new AlertDialog.Builder(this);
                // Holds versionName, versionCode and Constantes.medio, which String.format spreads
                // as its varargs. If the package lookup fails, the unset slots stay null.
                Object []datos = new Object[3];
                try {
                    datos[0] = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    datos[1] = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    datos[2] = Constantes.medio;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                builder.setMessage(String.format(getString(R.string.versionString), datos));
                builder.setCancelable(false);
                builder.setPositiveButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );
                builder.create().show();
                break;

            case R.id.cambiarSessionOption:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.cambiarSesionString);
                builder.setCancelable(true);

                builder.setPositiveButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                // Opens Login in session-change mode without finishing this
                                // activity.
                                Intent router = new Intent(ListaEncuesta.this, Login.class);
                                router.putExtra("isChangeSession", true);
                                startActivity(router);
                            }
                        }
                );
                builder.setNegativeButton(
                        R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );

                final AlertDialog alertaCambio = builder.create();
                alertaCambio.show();
                final Runnable tareaTimeout = new Runnable() {
                    public void run() {
                        if (alertaCambio != null && alertaCambio.isShowing()) {
                            alertaCambio.dismiss();
                        }
                    }
                };
                // The confirmation closes by itself after 30000 ms (30 s). The dismiss listener
                // removes the timeout runnable however the dialog closes, so the timer does not
                // stay queued.
                handler.postDelayed(tareaTimeout, 30000);
                alertaCambio.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handler.removeCallbacks(tareaTimeout);
                    }
                });
                break;

            case R.id.revocarPermisos:
                quitarPermisosAdminOwner();
                break;
        }

        return true;
    }

    /**
     * Clears the app's device-owner status. Any exception from that call, such as when the app is
     * no longer device owner, is reported as the profile being already disabled.
     */
    private void quitarPermisosAdminOwner() {
        try {
            DevicePolicyManager myDevicePolicyManager = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
            myDevicePolicyManager.clearDeviceOwnerApp(getPackageName());
            Toast.makeText(getApplicationContext(), "Se ha desactivado el perfil de administrador", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "El perfil de administrador ya fue desactivado", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Single entry point for opening a survey. It is ignored while a load is in progress or the
     * activity is finishing. It cancels the pending auto-select, stores the hash in the Session
     * and requests that survey by a one-element hash array; the result arrives through
     * onPostGetEncuestaPos.
     */
    private void despliegaEncuesta(ListadoEncuestasDTO listado, boolean isAuto) {
        if (!isSurveyLoading && !this.isFinishing()) {
            isSurveyLoading = true;
            handler.removeCallbacks(autoseleccionaEncuestaRunnable);
            Session sesion = (Session) getApplicationContext();
            sesion.setHashActual(listado.getHash());
            String[] hash = new String[1];
            hash[0] = listado.getHash();

            encuestaRemoteController.cargaEncuestaAsync(hash, isAuto);
            // The personal value is cleared first and set only when the item's value is non-blank,
            // so a blank value never carries over from an earlier selection.
            sesion.setPersonal(null);
            if(!listado.getPersonal().trim().equals(""))
                sesion.setPersonal(listado.getPersonal());
        }
    }

    /**
     * The survey is saved to the Session and persisted before the finishing check, so the
     * selection is kept even if the activity is closing.
     */
    private void onPostGetEncuesta(EncuestaDTO encuesta, boolean isAuto) {
        Session sesion = (Session) getApplicationContext();
        sesion.setEncuestaActual(encuesta);
        LoginController.guardarEncuestaActual(this);

        if (this.isFinishing()) {
            return;
        }
        Intent router = new Intent(ListaEncuesta.this, Encuesta.class);
        router.putExtra("isAuto", isAuto);
        // Errors from dismissing the dialogs or releasing the wake lock are swallowed, so the move
        // to Encuesta below still happens.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            muestraDialogoCarga(false);
            wakelock.release();
        } catch (Exception ex) {

        }
        startActivity(router);
        finish();
    }

    /**
     * Restores the previously opened survey when its hash file matches an item in the list.
     * contains and indexOf depend on ListadoEncuestasDTO.equals. Example: with 3 items and no hash
     * file, cargaEncuestaPrevia throws, the catch posts the runnable, and 20 s later item 0 opens
     * as an automatic selection. If a hash is read but matches no item, nothing is scheduled.
     */
    private void onCargaEncuesta(ArrayList<ListadoEncuestasDTO> listadoEncuesta) {

        if(listadoEncuesta.size() > 0) {
            ListView listView = findViewById(R.id.listViewListadoEncuestas);
            listaAdapter = new EncuestaAdapter(this, listadoEncuesta);

            listView.setAdapter(listaAdapter);
            listView.setOnItemClickListener(new ClickListListener());

            ListadoEncuestasDTO encuestaTemp;

            try {
                encuestaTemp = cargaEncuestaPrevia();
                if(listadoEncuesta.contains(encuestaTemp)) {
                    int pos = listadoEncuesta.indexOf(encuestaTemp);
                    muestraDialogoCarga(true);
                    despliegaEncuesta(listadoEncuesta.get(pos), true);
                }

            } catch (Exception ex) {
                handler.postDelayed(autoseleccionaEncuestaRunnable, timeOutNormal);
            }

            // The received list is also stored locally, whichever branch above was taken.
            encuestaRemoteController.guardaEncuestasLocalAsync(listadoEncuesta, false);
        } else {
            // With an empty list, any pending auto-select is cancelled and a modal message stays
            // until it is acknowledged.
            handler.removeCallbacks(autoseleccionaEncuestaRunnable);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.noExistenEncuestasAsignadas));
            builder.setCancelable(false);
            builder.setPositiveButton(
                    R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }
            );
            builder.create().show();
        }
    }

    /**
     * Runs from the delayed runnable, which has already shown dialogoCargando; it adds a
     * non-cancelable progressDialog and opens item 0. Any exception is swallowed.
     */
    private void autoseleccionaEncuesta() {
        try{
            if (!isSurveyLoading && !this.isFinishing()) {
                progressDialog = ProgressDialog.show(this, getString(R.string.cargando), getString(R.string.cargaEncuestaString), false, false);
                despliegaEncuesta((ListadoEncuestasDTO) listaAdapter.getItem(0), true);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onStop() {
        // Nothing in onStart posts the runnable again, so after a stop auto-selection only comes
        // back through a later list or download callback.
        handler.removeCallbacks(autoseleccionaEncuestaRunnable);
        super.onStop();
    }

    /**
     * Builds a lookup key from the saved hash file. The returned DTO carries only the hash and the
     * survey id from the local database. It throws when the file is absent, and any exception from
     * the lookup also reaches the callers' catch blocks, which treat it as having no previous
     * survey.
     */
    private ListadoEncuestasDTO cargaEncuestaPrevia() throws Exception {
        Session sesion = (Session) getApplicationContext();
        Gson gson = new Gson();
        String hash;
        File dir = getFilesDir();
        File file = new File(dir, Constantes.fileHashTemp);
        if (file.exists()) {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The file content is parsed as a JSON string literal, so the text "abc123" with its
            // quotes yields abc123.
            hash = gson.fromJson(text.toString().trim(), String.class);
            EncuestaDTO encuesta = EncuestaDBO.getEncuestaByHash(hash, getApplicationContext());
            ListadoEncuestasDTO listado = new ListadoEncuestasDTO();
            listado.setHash(hash);
            listado.setIdEncuesta(encuesta.getIdEncuesta());
            return listado;
        } else {
            throw new Exception(getString(R.string.noExisteFileEncuestaTemp));
        }
    }

    /**
     * Checking isHeld avoids releasing a lock that onPostGetEncuesta may already have released.
     */
    private void finalizar() {
        if (wakelock.isHeld()) {
            wakelock.release();
        }
        this.finish();
    }

    /**
     * For true, it does nothing if the activity is finishing or, on API 17+, already destroyed.
     * Otherwise it shows an indeterminate dialog and starts the message cycle. For false, it
     * cancels the dialog and sets the field to null, which ends the cycle because
     * cambiaTextoCargaEncuesta checks that field.
     */
    public void muestraDialogoCarga(boolean mostrar) {
        if(mostrar) {
            if(this.isFinishing()) {
                return;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed()) {
                    return;
                }
            }
            id_mensaje_cargando = 0;
            try{
                dialogoCargando = ProgressDialog.show(this, "Queop", "Estamos preparando tu encuesta, por favor espere...", true);
                cambiaTextoCargaEncuesta();
            } catch(Exception ex) {}
        } else {
            if(dialogoCargando != null) {
                dialogoCargando.cancel();
                dialogoCargando = null;
            }
        }
    }

    /**
     * Posts itself every 3000 ms for as long as dialogoCargando is non-null. The first call
     * repeats the dialog's initial text and moves the index to 1.
     */
    private void cambiaTextoCargaEncuesta() {
        String mensajes[] = {"Estamos preparando tu encuesta, por favor espere...",
                "Se están cargando las imágenes de las opciones de las encuestas",
                "Ahora estamos construyendo el formulario de contacto",
                "Estamos calculando la mejor forma de presentar tus opciones",
                "Ya está casi lista la encuesta, nos estamos asegurando de que quede perfecta"
        };

        if(dialogoCargando != null) {
            dialogoCargando.setMessage(mensajes[id_mensaje_cargando]);
            id_mensaje_cargando++;
            // The index runs 0, 1, 2, 3, 4 and then back to 0, each message showing for 3 seconds.
            if(id_mensaje_cargando >= mensajes.length) {
                id_mensaje_cargando = 0;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cambiaTextoCargaEncuesta();
                }
            }, 3000);
        }
    }

    /**
     * Adapts the controller's callback interface to this activity's methods; these are the only
     * points where loaded data comes back.
     */
    class PostEjecucionEncuesta implements PosCargaInterface {

        private ArrayList<ListadoEncuestasDTO> listadoEncuestas;
        private EncuestaDTO encuesta;
        private boolean isAuto;

        @Override
        public void onCargaListadoEncuestasPost(ArrayList<ListadoEncuestasDTO> listado) {
            onCargaEncuesta(listado);
        }

        @Override
        public void onPostGetEncuestaPos(EncuestaDTO encuesta, boolean isAuto) {
            onPostGetEncuesta(encuesta, isAuto);
        }

        /**
         * Repeats the restore attempt of onCargaEncuesta for a freshly downloaded list. It is
         * guarded by the loading flag, schedules no 20 s fallback, and silently ignores a missing
         * hash file.
         */
        @Override
        public void onPostDescargaEncuestas(ArrayList<ListadoEncuestasDTO> listado) {
            ListadoEncuestasDTO encuestaTemp;
            try {
                if (!isSurveyLoading && !ListaEncuesta.this.isFinishing()) {
                    encuestaTemp = cargaEncuestaPrevia();
                    if(listado.contains(encuestaTemp)) {
                        int pos = listado.indexOf(encuestaTemp);
                        muestraDialogoCarga(true);
                        despliegaEncuesta(listado.get(pos), true);
                    }
                }
            } catch (Exception ex) {

            }
        }

        /**
         * This screen takes no action on the branch-layout and last-survey callbacks.
         */
        @Override
        public void onPostCargaLayoutSucursal() {

        }

        @Override
        public void onPostGetLastEncuesta(EncuestaDTO lastEncuesta) {

        }
    }
}
