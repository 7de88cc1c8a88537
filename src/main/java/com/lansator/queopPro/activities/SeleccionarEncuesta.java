/*
 * Shows a branch's survey-selection board and launches the chosen survey. It picks one of four
 * layouts from the user's listing type and binds up to six buttons to entries of the survey list
 * that EncuestaRemoteController delivers through PostEjecucionEncuesta. On a tap it reads the full
 * survey from the local database off the UI thread and then starts Encuesta. It also manages kiosk
 * locking (lock task mode, hidden system bars, password unlock), a wake lock re-acquired every 10
 * seconds, and background emitters tied to the lifecycle. A background PNG for the board is cached
 * under the app's files directory, and the shared flags isUpdatingLayout and isSurveyLoading keep
 * a forced refresh and repeated taps from overlapping.
 */
package com.lansator.queopPro.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.controller.BloqueoApp;
import com.lansator.queopPro.controller.EncuestaRemoteController;
import com.lansator.queopPro.controller.LoginController;
import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dbo.LogDBO;
import com.lansator.queopPro.dialogs.MisDatosDialogFragment;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.ListadoEncuestasDTO;
import com.lansator.queopPro.dto.LogDTO;
import com.lansator.queopPro.emiters.KeepAliveEmiter;
import com.lansator.queopPro.emiters.ResubirInfoEmiter;
import com.lansator.queopPro.helper.Autoupdater;
import com.lansator.queopPro.helper.BloqueoHelper;
import com.lansator.queopPro.helper.ImageHelper;
import com.lansator.queopPro.helper.ImageResize;
import com.lansator.queopPro.helper.LanguageHelper;
import com.lansator.queopPro.helper.Medio;
import com.lansator.queopPro.helper.RootUtils;
import com.lansator.queopPro.helper.ScreenHelper;
import com.lansator.queopPro.interfaces.PosCargaInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class SeleccionarEncuesta extends AppCompatActivity {

    private EncuestaRemoteController encuestaRemoteController;
    /**
     * Delay in milliseconds (10 s) after which CerrarDialogo dismisses the unlock-password,
     * active-survey and version dialogs.
     */
    private static final int timeOutCerrarContra=10000;
    private Bundle bundle;
    private Session sesion;
    /**
     * Created in onCreate as a non-reference-counted lock, so the repeated acquire calls in
     * onResume and EncenderPantallaRunnable do not stack, and a single release frees it.
     */
    protected PowerManager.WakeLock wakelock;
    /**
     * Both emitters are started in onStart and onResume and stopped in onPause and onStop, so a
     * normal start calls run twice in a row.
     */
    private ResubirInfoEmiter rie=new ResubirInfoEmiter(this);
    private EncenderPantallaRunnable encenderPantallaRunnable=new EncenderPantallaRunnable();
    /**
     * Period, 10 s, at which EncenderPantallaRunnable releases and re-acquires the wake lock.
     */
    private static final int timeoutAutoencendido=10000;
    private Handler handler=new Handler();
    private Menu menuEncuesta;
    private KeepAliveEmiter kae=new KeepAliveEmiter(this);
    private BloqueoHelper bloqueoHelper;
    private Button btnMenu;
    private ProgressDialog progressDialog;
    /**
     * Index into the rotating messages of cambiaTextoCargaEncuesta; set to 0 in onCreate and
     * wrapped back to 0 after the last message.
     */
    private int id_mensaje_cargando;
    /**
     * Set while one survey tap is loading, so taps on any board button are ignored until
     * onPostExecute clears it.
     */
    private boolean isSurveyLoading = false;
    /**
     * Listing type whose layout onCreate inflated; -1 until then. onResume compares it with the
     * user's current type and recreates the activity when they differ.
     */
    private int inflatedTipoListado = -1;
    private ImageView imgLayout;
    private ProgressDialog dialogoCargando;
    /**
     * True from a forced online refresh in onResume until onPostCargaLayoutSucursal. While it is
     * set, onResume skips the local reload and cargarImagenLayout returns at once, so the old
     * image is not shown again while its files are replaced.
     */
    private boolean isUpdatingLayout = false;
    /**
     * Static so that finishBackgroundDownload can query the instance created by the update menu
     * item after DownloadData finishes.
     */
    private static Autoupdater updater;

    /**
     * Elimina los archivos de imagen del directorio de layout.
     */
    private void limpiarCacheImagenLayout() {
        // Deletes every file directly inside files/layout/, ignoring the result of each delete.
        // Any exception is only logged, so the online refresh that follows in onResume still runs.
        try {
            // Borrar los archivos físicos del layout para forzar una nueva preparación
            File layoutDir = new File(getFilesDir(), "layout/");
            if (layoutDir.exists() && layoutDir.isDirectory()) {
                File[] files = layoutDir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CLEAN_CACHE", "Error cleaning layout cache: " + e.getMessage());
        }
    }

    /**
     * Starts or stops lock task mode (screen pinning), doing nothing below Lollipop. On
     * Marshmallow and later it checks the current mode first, which makes each call idempotent.
     * Unlocking while no lock task is active returns early, and so does locking while any lock
     * task mode is already active. Errors are logged and swallowed.
     */
    public void bloqueaApp(boolean bloquea) {
        Log.i("POLICY", "bloqueaApp invocado con: " + bloquea);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (!bloquea) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    if (am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE) return;
                }
                stopLockTask();
                Log.i("POLICY", "Pantalla liberada.");
            } catch (Exception e) {
                Log.e("POLICY", "Error al liberar pantalla: " + e.getMessage());
            }
        } else {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    if (am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE) return;
                }
                startLockTask();
                Log.i("POLICY", "Solicitud de fijar pantalla enviada.");
            } catch (Exception e) {
                Log.e("POLICY", "Error al intentar fijar pantalla: " + e.getMessage());
            }
        }
    }

    /**
     * Pins the screen and then hides the system bars through ScreenHelper; reaplicarBloqueos calls
     * it each time the window regains focus while the session is locked.
     */
    public void ocultaUI() {
        bloqueaApp(true); 
        ScreenHelper sh=new ScreenHelper();
        sh.hideSystemUI(this, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back after dialogs, the options menu or another window close, so the scroll
        // block and, when locked, the pinning are reapplied on every regain rather than once.
        if (hasFocus) {
            reaplicarBloqueos();
        }
    }
    private void reaplicarBloqueos(){
        // Created lazily and kept in the field so onDestroy can undo the same block with
        // desbloqueaScroll; onDestroy null-checks it because the window may never have gained
        // focus.
        if(bloqueoHelper==null)
            bloqueoHelper=new BloqueoHelper();
        bloqueoHelper.bloqueaScroll((WindowManager)this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE),this,getResources(),this);
        // Pinned and without the action bar only while locked: unlocked, the menu stays reachable.
        if(sesion.isLocked())
            ocultaUI();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LanguageHelper before the activity uses it, so resources
        // resolve in the configured locale.
        super.attachBaseContext(LanguageHelper.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        id_mensaje_cargando=0;
        super.onCreate(savedInstanceState);
        sesion = (Session)getApplication();
        
        // Redireccionar al login si no hay sesión
        if (sesion.getUsuario() == null) {
            Intent intentLogin = new Intent(this, Login.class);
            // CLEAR_TASK together with NEW_TASK empties the task, so Back from Login cannot return
            // here. The return stops onCreate before any line dereferences the missing user.
            intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentLogin);
            finish();
            return;
        }

        // Aplicar idioma antes de inflar la vista
        LanguageHelper.applyLanguage(this, sesion.getUsuario().getIdioma());

        // Stored before inflating so onResume can detect a later change of the listing type and
        // recreate the board.
        inflatedTipoListado = sesion.getUsuario().getTipoListado();

        // Listing type 2 picks layout_3, 3 picks layout_12_34, 4 picks layout_6, and any other
        // value falls to the default layout. cargaLayoutEncuesta binds its buttons by the same
        // numbers, so the two checks must stay in step.
        if (sesion.getUsuario().getTipoListado() == 2){
            setContentView(R.layout.plantilla_seleccion_encuesta_layout_3);
        } else if (sesion.getUsuario().getTipoListado() == 3) {
            setContentView(R.layout.plantilla_seleccion_encuesta_layout_12_34);
        }else if (sesion.getUsuario().getTipoListado() == 4){
            setContentView(R.layout.plantilla_seleccion_encuesta_layout_6);
        } else {
            setContentView(R.layout.plantilla_seleccion_encuesta_layout);
        }

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on whenever the lock is
        // acquired. ON_AFTER_RELEASE keeps the screen lit for a while after release.
        wakelock = pm.newWakeLock ( PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE,
                        Constantes.etiquetaWakeUp);

        wakelock.setReferenceCounted(false);
        wakelock.acquire();

        // The controller receives the progressDialog field, still null at this point, and a
        // PostEjecucionEncuesta whose callbacks fill the board and load the layout image.
        encuestaRemoteController = new EncuestaRemoteController(this.progressDialog,SeleccionarEncuesta.this, new PostEjecucionEncuesta());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Opens the options menu. bloquearApp makes it visible when it hides the action bar, and
        // desbloquearApp hides it again, so the menu stays reachable in both states.
        btnMenu = findViewById(R.id.botonMenuEncuesta);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOptionsMenu();
            }
        });
        
        imgLayout = findViewById(R.id.imgBackgroundPlantilla);

        bundle = getIntent().getExtras();
        // A true "isAuto" extra locks at once without asking. Otherwise the user is asked whether
        // to lock, but only when the session is not already locked.
        if(bundle.getBoolean("isAuto")){
            bloquearApp();
            bundle.putBoolean("isAuto", false);
        } else{
            if(!sesion.isLocked()){
                AlertDialog.Builder b = new AlertDialog.Builder(SeleccionarEncuesta.this);
                b.setMessage(R.string.bloquearEncuestaString);
                b.setCancelable(false);
                b.setPositiveButton(R.string.si,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                bloquearApp();
                            }
                        });

                b.setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog al = b.create();
                al.show();
            }
        }
        // Removing before posting leaves at most one pending copy of the self-repeating runnable
        // on this handler.
        handler.removeCallbacks(encenderPantallaRunnable);
        handler.postDelayed(encenderPantallaRunnable,  timeoutAutoencendido);

        muestraDialogoCarga(false);
        // A missing key reads as 0, so the update-error toast appears only when the starter put 1.
        // The extra is then reset on the intent.
        if(bundle.getInt("contieneError") == 1) {
            getIntent().putExtra("contieneError", 0);
            Toast.makeText(this.getApplicationContext(), R.string.update_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause(){
        // Stops both emitters while the activity is paused; onResume starts them again.
        rie.stop();
        kae.stop();
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        kae.run();
        // Takes back the wake lock that cargaEncuesta or startActualizacion released before
        // leaving this screen.
        wakelock.acquire();
        rie.run();
        
        // A listing type changed while away needs a different layout. recreate reruns onCreate,
        // and the return skips loading data into the stale view.
        if (inflatedTipoListado != -1 && sesion.getUsuario() != null && inflatedTipoListado != sesion.getUsuario().getTipoListado()) {
            recreate();
            return;
        }
        
        // The extra is cleared first so a later resume does not repeat the refresh.
        // cargaEncuestas(false, true) starts the online load. onPostDescargaEncuestas then
        // prepares the new layout, and onPostCargaLayoutSucursal clears the flag and the loading
        // dialog.
        if (getIntent().getBooleanExtra("forceOnlineRefresh", false)) {
            getIntent().putExtra("forceOnlineRefresh", false);
            isUpdatingLayout = true; // Bloqueamos carga local
            muestraDialogoCarga(true);
            
            // Limpiar memoria de ImageHelper antes de borrar el archivo
            ImageHelper.clearCache();
            limpiarCacheImagenLayout();
            
            // Quitar la imagen actual del ImageView para liberar el recurso de archivo en Android
            if (imgLayout != null) {
                imgLayout.setImageDrawable(null);
            }
            // Forzamos refresco de la lista online y luego el layout
            encuestaRemoteController.cargaEncuestas(false, true);
        } else if (!isUpdatingLayout) {
            encuestaRemoteController.cargaEncuestas(false, false);
            cargarImagenLayout();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        rie.run();
        kae.run();
    }

    @Override
    protected void onStop() {
        super.onStop();
        rie.stop();
        kae.stop();
    }

    @Override
    protected void onDestroy() {
        // Undoes the scroll block and closes the loading dialog. It also cancels the repeating
        // wake runnable and releases the wake lock only if held.
        super.onDestroy();
        if(bloqueoHelper!=null)
            bloqueoHelper.desbloqueaScroll();
        muestraDialogoCarga(false);
        handler.removeCallbacks(encenderPantallaRunnable);
        if(wakelock!=null && wakelock.isHeld())
            wakelock.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuEncuesta=menu;
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.seleccion_encuesta,menu);
        MenuItem menuItem = menu.findItem(R.id.desbloquearApp);
        menuItem.setVisible(false);
        if(sesion.isLocked()){
            menuEncuesta.findItem(R.id.desbloquearApp).setVisible(true);
            menuEncuesta.findItem(R.id.bloquearApp).setVisible(false);
        }

        if(menuEncuesta.findItem(R.id.cambiarSessionOption)!=null){
            boolean flag = false;
            if(sesion.getEncuestaActual()!=null && sesion.getEncuestaActual().getCambioSesionApp()>0){
                flag=true;
            }
            menuEncuesta.findItem(R.id.cambiarSessionOption).setVisible(flag);
        }
        return (true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lock, unlock, active survey and version work in every state. Every other item runs only
        // when the session is unlocked; while locked, any such item opens the unlock password
        // prompt instead.
        switch(item.getItemId()) {
            case R.id.bloquearApp : AlertDialog.Builder b = new AlertDialog.Builder(SeleccionarEncuesta.this);
                b.setMessage(R.string.bloquearEncuestaString);
                b.setCancelable(false);
                b.setPositiveButton(R.string.si,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                bloquearApp();
                            }
                        });

                b.setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                b.create().show();
                break;
            case R.id.desbloquearApp: accionDesbloquear();
                break;
            case R.id.encuestaActiva: AlertDialog.Builder bEncuesta = new AlertDialog.Builder(this);
                Session s = (Session)getApplicationContext();
                EncuestaDTO encuesta = s.getEncuestaActual();
                // With no current survey the survey name part is empty. The dialog closes by
                // itself after timeOutCerrarContra.
                bEncuesta.setMessage("Sucursal: " + s.getUsuario().getSucursal() + " - Encuesta: " + (encuesta != null ? encuesta.getNombre() : ""));
                bEncuesta.setCancelable(true);
                bEncuesta.setNegativeButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                final AlertDialog aldialog = bEncuesta.create();
                aldialog.show();

                CerrarDialogo c = new CerrarDialogo(aldialog);
                handler.postDelayed(c, timeOutCerrarContra);
                break;
            case R.id.versionApp: AlertDialog.Builder bVersion = new AlertDialog.Builder(this);
                String version = null;
                Integer versionCode = null;
                Object medio = null;
                try {
                    // If the package lookup throws, version, versionCode and medio all stay null
                    // and are formatted that way. Medio is skipped too, since it sits in the same
                    // try.
                    version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                    versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
                    // Read from the file: the board sets no Constantes.medio before a survey opens.
                    medio = Medio.getMedio(this);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                bVersion.setMessage(String.format(getString(R.string.versionString),version,versionCode,medio));
                bVersion.setCancelable(false);
                bVersion.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                final AlertDialog aldialog2 = bVersion.create();
                aldialog2.show();

                CerrarDialogo c2 = new CerrarDialogo(aldialog2);
                handler.postDelayed(c2, timeOutCerrarContra);
                break;
            default: if(!sesion.isLocked()){
                switch(item.getItemId()) {
                    case R.id.actualizarApp:
                        // Each tap builds a new Autoupdater into the static field.
                        // finishBackgroundDownload, handed to DownloadData, reads this same
                        // instance.
                        updater = new Autoupdater(this, this, false);
                        updater.DownloadData(finishBackgroundDownload, null);
                        break;
                    case R.id.cambiarSessionOption:
                        AlertDialog.Builder bCambiar = new AlertDialog.Builder(SeleccionarEncuesta.this);
                        bCambiar.setMessage(R.string.cambiarSesionString);
                        bCambiar.setCancelable(true);
                        bCambiar.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {  
                                        // Login is started with isChangeSession while this
                                        // activity stays in the back stack.
                                        Intent intent = new Intent(SeleccionarEncuesta.this, Login.class);                       
                                        intent.putExtra("isChangeSession", true);
                                        startActivity(intent);
                                    }
                                }
                        );
                        bCambiar.setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        final AlertDialog alertaCambio = bCambiar.create();
                        alertaCambio.show();
                        
                        // Closes the dialog after 30 seconds if it is still showing. The dismiss
                        // listener removes this task however the dialog closes, so it cannot fire
                        // later.
                        Runnable tareaTimeout = new Runnable() {
                            @Override
                            public void run() {
                                if (alertaCambio != null && alertaCambio.isShowing()) {
                                    alertaCambio.dismiss();
                                }
                            }
                        };
                        handler.postDelayed(tareaTimeout, 30000); // 30 segundos
                        
                        alertaCambio.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                handler.removeCallbacks(tareaTimeout);
                            }
                        });
                        break;
                    case R.id.cerrarSessionOption:
                        AlertDialog.Builder builder = new AlertDialog.Builder(SeleccionarEncuesta.this);
                        builder.setMessage(R.string.cerrarSessionString);
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Logs the session close with the stored user, password
                                        // and current time, then deletes the saved login. It opens
                                        // Login and finishes this activity; the local sesion
                                        // shadows the field.
                                        LogDTO dto=new LogDTO();
                                        Session sesion = (Session) getApplicationContext();
                                        dto.setUsuario(sesion.getLogin().getUser());
                                        dto.setPass(sesion.getLogin().getPass());
                                        dto.setFechaCierre(Calendar.getInstance());
                                        LogDBO.guardarCierre(dto,getApplicationContext());
                                        Intent intent = new Intent(SeleccionarEncuesta.this,Login.class);
                                        LoginController.deleteLogin(SeleccionarEncuesta.this);
                                        startActivity(intent);
                                        finalizar();

                                    }
                                }
                        );
                        builder.setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        break;
                    case R.id.misDatos:
                        FragmentManager mgr = getFragmentManager();
                        MisDatosDialogFragment mddf = new MisDatosDialogFragment();
                        mddf.show(mgr, "tagMisDatos");
                        break;
                    default:
                        break;
                }
            }else{
                accionDesbloquear();
            }

        }
        return (true);
    }

    /**
     * Records the lock through BloqueoApp, hides the action bar, shows the menu button and pins
     * the screen. When onCreate locks before the menu exists, menuEncuesta is null and
     * onCreateOptionsMenu sets the items from sesion.isLocked() instead.
     */
    private void bloquearApp(){
        BloqueoApp.bloquearApp(this);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
            actionBar.hide();
        btnMenu.setVisibility(View.VISIBLE);
        if(menuEncuesta!=null) {
            menuEncuesta.findItem(R.id.desbloquearApp).setVisible(true);
            menuEncuesta.findItem(R.id.bloquearApp).setVisible(false);
        }
        bloqueaApp(true);
    }

    /**
     * Runs only while locked. OK hides the keyboard and passes the typed text to desbloquearApp,
     * and cancelling also hides the keyboard. CerrarDialogo closes the prompt after 10 s if it is
     * still open.
     */
    private void accionDesbloquear(){
        if(sesion.isLocked()) {
            final View layout = getLayoutInflater().inflate(R.layout.input_password_layout, null);
            final TextView texto = layout.findViewById(R.id.passwordDesbloquearAppTxt);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
                            desbloquearApp(texto.getText().toString());
                        }
                    }
            );
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
                }
            });
            AlertDialog al = builder.create();
            al.show();

            CerrarDialogo cerrar = new CerrarDialogo(al);

            handler.postDelayed(cerrar, timeOutCerrarContra);
        }
    }

    /**
     * The trimmed password goes to BloqueoApp, and success is read back from isLocked(). A wrong
     * password leaves the session locked, so nothing here changes. On success it leaves lock task
     * mode, hides the menu button, shows the action bar and swaps the menu items.
     */
    private void desbloquearApp(String password){
        Session sesionActual = (Session) getApplicationContext();
        BloqueoApp.desbloquearApp(password.trim(),this);
        if(!sesionActual.isLocked()){
            bloqueaApp(false);
            btnMenu.setVisibility(View.GONE);
            ActionBar actionBar = getSupportActionBar();
            if(actionBar!=null)
                actionBar.show();
            if(menuEncuesta.size()>0){
                menuEncuesta.findItem(R.id.desbloquearApp).setVisible(false);
                menuEncuesta.findItem(R.id.bloquearApp).setVisible(true);
            }
        }
    }

    private void finalizar(){
        finish();
    }

    /**
     * Receives the remote controller's results. A survey list fills the board, and a single survey
     * opens at once with its alert flag passed as isAuto. A finished download fetches the layout
     * during a forced refresh, and a prepared layout clears the refresh state and shows the image.
     */
    class PostEjecucionEncuesta implements PosCargaInterface{
        @Override
        public void onCargaListadoEncuestasPost(ArrayList<ListadoEncuestasDTO> encuestas) {
            cargaLayoutEncuesta(encuestas);
        }

        @Override
        public void onPostGetEncuestaPos(EncuestaDTO encuesta, boolean shouldAlert) {
            cargaEncuesta(encuesta, shouldAlert);
        }

        @Override
        public void onPostDescargaEncuestas(ArrayList<ListadoEncuestasDTO> encuestas) {
            if (isUpdatingLayout) {
                // Acts only during a forced refresh; on a normal resume cargarImagenLayout
                // requests the layout itself.
                encuestaRemoteController.preparaLayotuSucursalAsync(SeleccionarEncuesta.this, true);
            }
        }

        @Override
        public void onPostCargaLayoutSucursal() {
            isUpdatingLayout = false;
            muestraDialogoCarga(false);
            // When the file is missing, the ImageView keeps its current content, which after a
            // forced refresh is no drawable at all.
            File layoutFile = getFileLayout();
            if (layoutFile.exists()) {
                cargarImagenLayout();
            }
        }

        @Override
        public void onPostGetLastEncuesta(EncuestaDTO encuesta) {
        }
    }

    /**
     * One listener per board button, each bound to a single list entry; several buttons may share
     * the same entry.
     */
    class OnClickSeleccionaEncuestaListener implements View.OnClickListener{

        private ListadoEncuestasDTO enc;
        private Context context;
        public OnClickSeleccionaEncuestaListener(ListadoEncuestasDTO enc, Context context){
            this.enc = enc;
            this.context = context;
        }
        @Override
        public void onClick(View view) {
            // The guard is the activity field, not per button, so a tap on any button is dropped
            // while another survey is loading.
            if(isSurveyLoading) return;
            isSurveyLoading = true;
            muestraDialogoCarga(true);
            final String hash = enc.getHash();
            // Encuesta reads the chosen hash and its staff name from the session.
            sesion.setHashActual(hash);
            // Cleared first so a blank staff name does not leave the previous survey's value
            // behind; trim makes a whitespace-only name count as blank.
            sesion.setPersonal(null);
            if(!enc.getPersonal().trim().equals(""))
                sesion.setPersonal(enc.getPersonal());
            new AsyncTask<Void, Void, EncuestaDTO>() {
                @Override
                protected EncuestaDTO doInBackground(Void... voids) {
                    EncuestaDTO encuesta = null;
                    int retries = 0;
                    
                    // Reintentos de lectura local mientras la encuesta no esté disponible
                    while (encuesta == null && retries < 4) {
                        encuesta = EncuestaDBO.getEncuestaByHash(hash, context);
                        if (encuesta == null) {
                            try {
                                Thread.sleep(500);
                                retries++;
                            } catch (Exception ignored) {}
                        }
                    }
                    
                    // Pre-procesar logo en background para no bloquear la UI
                    try {
                        if (encuesta != null && encuesta.getLogo() != null && !encuesta.getLogo().isEmpty()) {
                            // The logo is Base64 text decoded with flags 0 and then resized
                            // against the widthLogo and heigthLogo dimensions here, off the UI
                            // thread. If decoding gives no bitmap or throws, the survey still
                            // opens without a logo bitmap.
                            byte[] bytes = Base64.decode(encuesta.getLogo(), 0);
                            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (bmp != null) {
                                float w = getResources().getDimension(R.dimen.widthLogo);
                                float h = getResources().getDimension(R.dimen.heigthLogo);
                                encuesta.setLogoBitmap(ImageResize.redimensionarImagenAspecto(bmp, w, h));
                            }
                        }
                    } catch (Exception e) {
                        Log.e("LOGO_PREPROCESS", "Error procesando logo: " + e.getMessage());
                    }

                    return encuesta;
                }

                @Override
                protected void onPostExecute(EncuestaDTO encuesta) {
                    // Runs on the UI thread and clears the tap guard first, so a failed load lets
                    // the user try again.
                    isSurveyLoading = false;
                    if (encuesta != null) {
                        cargaEncuesta(encuesta, false);
                    } else {
                        // Si después de todos los reintentos sigue siendo null, algo va mal
                        muestraDialogoCarga(false);
                        Toast.makeText(context, R.string.update_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }
    }

    /**
     * Buttons 1 and 2 are bound for every type, button 3 for types 2, 3 and 4, and buttons 4 to 6
     * for type 4. A slot without its own entry falls back to the first survey. For example, type 4
     * with 2 surveys binds button 2 to survey 1 and buttons 1, 3, 4, 5 and 6 to survey 0. An empty
     * list binds nothing.
     */
    private void cargaLayoutEncuesta(ArrayList<ListadoEncuestasDTO> encuestas){
        if(encuestas.size()>0) {
            Button ibEncuesta1 = findViewById(R.id.btnEncuesta1);
            Button ibEncuesta2 = findViewById(R.id.btnEncuesta2);


            ListadoEncuestasDTO encuesta1 = encuestas.get(0);
            ListadoEncuestasDTO encuesta1Defecto = encuestas.get(0);
            ListadoEncuestasDTO encuesta2;

            if(encuestas.size()>1) {
                encuesta2 = encuestas.get(1);
            }else {
                encuesta2 = encuesta1Defecto;
            }

            ibEncuesta1.setOnClickListener(new OnClickSeleccionaEncuestaListener(encuesta1,this));
            ibEncuesta2.setOnClickListener(new OnClickSeleccionaEncuestaListener(encuesta2,this));

            if(sesion.getUsuario().getTipoListado()==2 || sesion.getUsuario().getTipoListado()==3 || sesion.getUsuario().getTipoListado() == 4){

                Button ibEncuesta3 = findViewById(R.id.btnEncuesta3);

                ListadoEncuestasDTO encuesta3Defecto =encuestas.get(0);
                ListadoEncuestasDTO encuesta3;

                if(encuestas.size()>2) {
                    encuesta3 = encuestas.get(2);
                }else {
                    encuesta3 = encuesta3Defecto;
                }

                ibEncuesta3.setOnClickListener(new OnClickSeleccionaEncuestaListener(encuesta3,this));

            }
            
            if(sesion.getUsuario().getTipoListado()==4){
                Button ibEncuesta4 = findViewById(R.id.btnEncuesta4);
                Button ibEncuesta5 = findViewById(R.id.btnEncuesta5);
                Button ibEncuesta6 = findViewById(R.id.btnEncuesta6);

                ListadoEncuestasDTO encuesta4Defecto =encuestas.get(0);
                ListadoEncuestasDTO encuesta5Defecto =encuestas.get(0);
                ListadoEncuestasDTO encuesta6Defecto =encuestas.get(0);

                ListadoEncuestasDTO encuesta4 = encuestas.size()>3 ? encuestas.get(3) : encuesta4Defecto;
                ListadoEncuestasDTO encuesta5 = encuestas.size()>4 ? encuestas.get(4) : encuesta5Defecto;
                ListadoEncuestasDTO encuesta6 = encuestas.size()>5 ? encuestas.get(5) : encuesta6Defecto;

                ibEncuesta4.setOnClickListener(new OnClickSeleccionaEncuestaListener(encuesta4,this));
                ibEncuesta5.setOnClickListener(new OnClickSeleccionaEncuestaListener(encuesta5,this));
                ibEncuesta6.setOnClickListener(new OnClickSeleccionaEncuestaListener(encuesta6,this));

            }
        }
        // Stores the received list locally even when it is empty.
        encuestaRemoteController.guardaEncuestasLocalAsync(encuestas, true);
    }

    /**
     * Sets the survey as the session's current one, closes any open dialogs and releases the wake
     * lock before starting Encuesta. Taps pass isAuto false, and the controller callback passes
     * its shouldAlert value.
     */
    private void cargaEncuesta(EncuestaDTO encuesta, boolean isAuto){
        muestraDialogoCarga(false);
        ((Session)getApplicationContext()).setEncuestaActual(encuesta);
        Intent i = new Intent(this, Encuesta.class);
        i.putExtra("isAuto",isAuto);
        if(progressDialog!=null) {
            progressDialog.dismiss();
        }
        try {
            if(wakelock.isHeld())
                wakelock.release();
        } catch (Exception e) {
        }
        startActivity(i);
    }

    private void ocultarCuadroDialogo(AlertDialog d) {
        d.dismiss();
    }

    /**
     * Delayed runnable that dismisses the dialog it wraps. It is never removed, so it may call
     * dismiss on a dialog already closed, which has no effect.
     */
    class CerrarDialogo implements Runnable{

        private AlertDialog dialog;

        public CerrarDialogo(AlertDialog d){
            this.dialog=d;
        }
        @Override
        public void run() {
            ocultarCuadroDialogo(dialog);

        }
    }

    /**
     * While the lock is held, each run releases and re-acquires it, and ACQUIRE_CAUSES_WAKEUP
     * turns the screen back on. After cargaEncuesta releases the lock the cycle keeps posting but
     * does nothing until onResume acquires again.
     */
    class EncenderPantallaRunnable implements Runnable {
        @Override
        public void run() {
            if (wakelock.isHeld()) {
                wakelock.release();
                wakelock.acquire();
            }
            handler.removeCallbacks(encenderPantallaRunnable);
            handler.postDelayed(encenderPantallaRunnable, timeoutAutoencendido);
        }
    }
    
    /**
     * Builds the non-cancelable dialog lazily and shows it only if not already showing, so
     * repeated calls show one dialog. Hiding dismisses it and sets it to null, so the next show
     * builds a fresh one.
     */
    public void muestraDialogoCarga(boolean mostrar){
        if(mostrar){
            if(dialogoCargando == null){
                dialogoCargando = new ProgressDialog(this);
                dialogoCargando.setTitle("Queop");
                dialogoCargando.setMessage("Cargando, por favor espere...");
                dialogoCargando.setCancelable(false);
                dialogoCargando.setIndeterminate(true);
            }
            if(!dialogoCargando.isShowing()) {
                dialogoCargando.show();
            }
        }else{
            if(dialogoCargando!=null && dialogoCargando.isShowing()){
                dialogoCargando.dismiss();
                dialogoCargando = null;
            }
        }
    }

    /**
     * Rooted device with a new version: asks, and yes starts ActualizaApp. Not rooted with a new
     * version: shows existeUpdateNoRoot with only an OK button. Either way, when nothing is newer
     * a dismissible notice appears.
     */
    private Runnable finishBackgroundDownload = new Runnable() {
        @Override
        public void run() {

            if(RootUtils.isDeviceRooted())
            {
                if (updater.isNewVersionAvailable())
                {
                    AlertDialog.Builder b = new AlertDialog.Builder(SeleccionarEncuesta.this);
                    b.setMessage(R.string.preguntaActualizar);
                    b.setCancelable(false);
                    b.setPositiveButton(R.string.si,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActualizacion();
                            }
                        }
                    );

                    b.setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                    AlertDialog al = b.create();
                    al.show();
                }
                else
                {
                    AlertDialog.Builder b = new AlertDialog.Builder(SeleccionarEncuesta.this);
                    b.setMessage(R.string.noHayActualizacion);
                    b.setCancelable(true);
                    b.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog al = b.create();
                    al.show();
                }
            }
            else
            {
                if (updater.isNewVersionAvailable())
                {
                    AlertDialog.Builder b = new AlertDialog.Builder(SeleccionarEncuesta.this);
                    b.setMessage(R.string.existeUpdateNoRoot);
                    b.setCancelable(true);
                    b.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog al = b.create();
                    al.show();
                }
                else
                {
                    AlertDialog.Builder b = new AlertDialog.Builder(SeleccionarEncuesta.this);
                    b.setMessage(R.string.noHayActualizacion);
                    b.setCancelable(true);
                    b.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog al = b.create();
                    al.show();
                }
            }
        }
    };

    /**
     * Releases the wake lock, ignoring any exception, then starts ActualizaApp and finishes this
     * activity so Back cannot return to it.
     */
    private void startActualizacion()
    {
        Intent intent = new Intent(SeleccionarEncuesta.this,ActualizaApp.class);
        try {
            wakelock.release();
        } catch (Exception e) {
        }
        startActivity(intent);
        finish();
    }

    /**
     * Builds files/layout/<branch id>_<inches>.png, where inches is the screen diagonal computed
     * from pixels over densityDpi, rounded, and never below 7. For example, 1280x800 at 213 dpi
     * gives about 6.01 by 3.76 inches, a diagonal near 7.09, and the suffix _7. A 1080x1920 phone
     * at 480 dpi gives about 4.59, rounded to 5 and raised to 7.
     */
    private File getFileLayout() {
        Session sesion = (Session) getApplication();
        sesion.getEncuestaActual();
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float dens = dm.densityDpi;
        float wi = (float) width / dens;
        float hi = (float) height / dens;
        double screenInches = Math.sqrt((wi * wi) + (hi * hi));
        double pulgadas = Math.round(screenInches);
        if (pulgadas < 7) { pulgadas = 7; }

        StringBuilder sb = new StringBuilder();
        sb.append("layout/").append(sesion.getUsuario().getIdSucursal()).append("_").append((int) pulgadas);
        sb.append(".png");

        File dir = getFilesDir();
        return new File(dir, sb.toString());
    }
    
    /**
     * Shows the cached file when it exists, with the bundled layout_encuesta as fallback when
     * decoding returns null. A missing file asks the controller to prepare it and shows the
     * fallback meanwhile; onPostCargaLayoutSucursal calls back here once the file is ready.
     */
    private void cargarImagenLayout(){
        if (isUpdatingLayout) return; // No cargar si estamos actualizando
        File layoutImage=getFileLayout();
        if(layoutImage.exists()) {
            Bitmap bitmap = ImageHelper.loadOptimizedBitmap(this, layoutImage);
            if (bitmap != null) {
                imgLayout.setImageBitmap(bitmap);
            } else {
                imgLayout.setImageResource(R.drawable.layout_encuesta);
            }
        }
        else {
            encuestaRemoteController.preparaLayotuSucursalAsync(this);
            imgLayout.setImageResource(R.drawable.layout_encuesta);
        }
    }

    @Override
    public void onBackPressed() {
        if (!sesion.isLocked()) {
            super.onBackPressed();
        } else {
            accionDesbloquear();
        }
    }
    
    /**
     * Shows the next of five messages every 3 seconds, wrapping after the last. It reschedules
     * itself only while dialogoCargando exists, so muestraDialogoCarga(false), which sets it to
     * null, ends the cycle.
     */
    private void cambiaTextoCargaEncuesta(){
        String messages[] = new String[]{
                "Estamos preparando tu encuesta, por favor espere...",
                "Se están cargando las imágenes de las opciones de las encuestas",
                "Ahora estamos construyendo el formulario de contacto",
                "Estamos calculando la mejor forma de presentar tus opciones",
                "Ya está casi lista la encuesta, nos estamos asegurando de que quede perfecta"
        };
        if (dialogoCargando != null) {
            dialogoCargando.setMessage(messages[id_mensaje_cargando]);
            id_mensaje_cargando++;
            if (id_mensaje_cargando >= messages.length) {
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
    
}
