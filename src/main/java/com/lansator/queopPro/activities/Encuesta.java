/*
 * Runs a kiosk-style customer survey as an Android activity. It pins the screen and holds a wake
 * lock, then builds one page for each welcome, question, DC, NPS, comment, open-field and farewell
 * step into listaVistas. avanzar moves between these pages with slide animations, while tap
 * listeners fill respuestaActual. guardaRespuestaActual stores that answer when the farewell page
 * is reached or when reiniciaEncuestaRunnable fires. The runnable fires every 30 seconds: if
 * hayMovimiento was set since its last run it only reschedules, otherwise it saves, resets and
 * rebuilds the pages. Password dialogs behind a popup menu and a numbered panel lock, unlock,
 * change session or survey, and leave the activity.
 */
package com.lansator.queopPro.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.TipoComentario;
import com.lansator.queopPro.adapter.PaginaEncuestaAdapter;
import com.lansator.queopPro.adapter.camposAbiertos.ListaAdapter;
import com.lansator.queopPro.adapter.camposAbiertos.NumericoAdapter;
import com.lansator.queopPro.adapter.camposAbiertos.NumeroBoletaAdapter;
import com.lansator.queopPro.adapter.camposAbiertos.RutAdapter;
import com.lansator.queopPro.adapter.camposAbiertos.SexoAdapter;
import com.lansator.queopPro.adapter.camposAbiertos.SionoAdapter;
import com.lansator.queopPro.adapter.camposAbiertos.TelefonoAdapter;
import com.lansator.queopPro.adapter.camposAbiertos.TextoAdapter;
import com.lansator.queopPro.adapter.camposAbiertos.TipoTrabajadorAdapter;
import com.lansator.queopPro.controller.BloqueoApp;
import com.lansator.queopPro.controller.EncuestaRemoteController;
import com.lansator.queopPro.controller.LoginController;
import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dbo.LogDBO;
import com.lansator.queopPro.dboJSON.AlarmaEncuestaJSON;
import com.lansator.queopPro.dboJSON.exception.LoginJSONException;
import com.lansator.queopPro.debug.ViewServer;
import com.lansator.queopPro.dialogs.ErrorCamposDialogFragment;
import com.lansator.queopPro.dialogs.MisDatosDialogFragment;
import com.lansator.queopPro.dto.AlarmaDTO;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.ItemBuzonDTO;
import com.lansator.queopPro.dto.ItemDobleClickDTO;
import com.lansator.queopPro.dto.LogDTO;
import com.lansator.queopPro.dto.PreguntaAbiertaDTO;
import com.lansator.queopPro.dto.PreguntaEncuestaDTO;
import com.lansator.queopPro.dto.RedirectFSRDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.dto.RespuestaDcDTO;
import com.lansator.queopPro.dto.RespuestaNpsDTO;
import com.lansator.queopPro.dto.RespuestaPreguntaAbiertaDTO;
import com.lansator.queopPro.dto.RespuestaPreguntaEncuestaDTO;
import com.lansator.queopPro.emiters.KeepAliveEmiter;
import com.lansator.queopPro.emiters.ResubirInfoEmiter;
import com.lansator.queopPro.helper.Autoupdater;
import com.lansator.queopPro.helper.BloqueoHelper;
import com.lansator.queopPro.helper.EventInput;
import com.lansator.queopPro.helper.FileUtils;
import com.lansator.queopPro.helper.Fraccion;
import com.lansator.queopPro.helper.ImageHelper;
import com.lansator.queopPro.helper.LanguageHelper;
import com.lansator.queopPro.helper.Medio;
import com.lansator.queopPro.helper.RootUtils;
import com.lansator.queopPro.helper.ScreenHelper;
import com.lansator.queopPro.helper.ValidadorUtil;
import com.lansator.queopPro.interfaces.CamposAbiertosLayoutInterface;
import com.lansator.queopPro.interfaces.LayoutEncuestaAdapterInterface;
import com.lansator.queopPro.receivers.NetworkStateReceiver;
import com.lansator.queopPro.receivers.OnScreenOffReceiver;
import com.lansator.queopPro.services.EncuestaService;
import com.lansator.queopPro.services.KioskService;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The PDF terms viewer reports its touches through onPdfModalInteraction. Those touches happen in
 * the dialog's own window, so they never reach this activity's dispatchTouchEvent.
 */
public class Encuesta extends AppCompatActivity implements PdfRendererDialogFragment.OnPdfInteractionListener  {


    /**
     * Keeps a copy of the array, so later changes to the caller's array do not alter the lookup;
     * the copy is shallow and shares the elements. A null argument throws. The try block in
     * onCreate absorbs that and leaves listaRedireccion null, so every comment type then uses the
     * normal form.
     */
    public void setListaRedireccion(RedirectFSRDTO[] redireccion) {
        this.listaRedireccion = redireccion.clone();
    }

    /**
     * Looks up the redirect whose getId_boton equals id, the comment type passed by
     * ElegirComentarioClickListener. The loop has no break, so with duplicate ids the last match
     * wins. It returns a clone of that element, or null when the list is null or nothing matches;
     * a null makes the caller show the comment form instead of redirecting.
     */
    private RedirectFSRDTO getRedirect(int id) {
        RedirectFSRDTO resultado = null;
        if(listaRedireccion != null){
            for(int i=0;i<listaRedireccion.length;i++){
                if(listaRedireccion[i].getId_boton() == id){
                    resultado = listaRedireccion[i].clone();
                }
            }
        }
        return resultado;
    }

    /**
     * Clears presentaMenu one second after the call, and only when it is set at the time of the
     * call.
     */
    public void esperaLiberarFocoMenu(){
        if(presentaMenu) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presentaMenu = false;
                }
            }, 1000);
        }
    }

    /**
     * Set when the popup or the numbered panel opens. Cleared when an item is chosen, when the
     * panel's back button is pressed, or when the options menu or a panel closes.
     * EncenderPantallaRunnable stops refreshing the wake lock while it holds.
     */
    public boolean isMenuVisible() {
        return menuEstaVisible;
    }

    /**
     * Registra actividad del usuario cuando hace tap en la pantalla.
     * @param ev evento de pulsación
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch, before any view handles it, marks activity. The next run of the restart
        // timer then postpones the restart instead of saving and clearing the survey.
        hayMovimiento = true;
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Regaining focus after a dialog, the settings screen or another activity goes through
     * reaplicarBloqueos. That reapplies the scroll block and, when enabled, full screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            reaplicarBloqueos();
        }
    }

    /**
     * Touches inside the PDF dialog count as activity. This keeps the restart timer from clearing
     * the survey while the customer reads the terms.
     */
    @Override
    public void onPdfModalInteraction() {
        hayMovimiento = true;
    }

    /**
     * Registered for ACTION_SCREEN_OFF in registerKioskModeScreenOffReceiver and unregistered in
     * onDestroy.
     */
    private OnScreenOffReceiver onScreenOffReceiver;

    /**
     * Records the requested mode both in a field and in the PREF_SUPER_FULLSCREEN preference.
     * commit writes synchronously, so the value is on disk when the call returns. avanzar passes
     * false when the open-fields page is the target and true for any other target.
     */
    public void modoPantallaCompleta(boolean visible) {
        modoPantallaCompletaCamposAbiertos = visible;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Constantes.PREF_SUPER_FULLSCREEN, visible);
        editor.commit();
    }

    /**
     * Configura la vista con FullScreen (permite ocultar la barra de notficaciones de Android)
     */
    public void hideSystemUI() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean siE = prefs.getBoolean(Constantes.PREF_SUPER_FULLSCREEN,true);

            // FLAG_FULLSCREEN is set before the branch, so the status bar is hidden for this
            // window on every device; each branch then adds its own system UI flags.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if(RootUtils.isDeviceRooted()) {
                if (Build.VERSION.SDK_INT < 19) {
                    getWindow().getDecorView().setSystemUiVisibility(View.GONE);
                }
                // With IMMERSIVE_STICKY a swipe brings the bars back briefly and they hide again
                // by themselves. The action bar is hidden as well, and the null check covers
                // themes without one.
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
                decorView.setFitsSystemWindows(true);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) actionBar.hide();
            }else{
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View decorView = getWindow().getDecorView();
                // Non-rooted devices get the same flags plus LOW_PROFILE, which dims whatever
                // system items remain visible.
                int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN// hide status bar
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                decorView.setSystemUiVisibility(uiOptions);

                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) actionBar.hide();
                decorView.setFitsSystemWindows(true);
            }

    }

    /**
     * Exceptions from both calls are swallowed, so a failure to register the receiver never stops
     * onCreate.
     */
    private void registerKioskModeScreenOffReceiver() {
        final IntentFilter filter = new IntentFilter(android.content.Intent.ACTION_SCREEN_OFF);
        onScreenOffReceiver = new OnScreenOffReceiver();
        try {
            unregisterReceiver(onScreenOffReceiver);
        }catch(Exception e){}
        try {
            registerReceiver(onScreenOffReceiver, filter);
        }catch(Exception e){}
    }

    /**
     * The kiosk preference is written with commit before the check, so it is set even when the
     * service is already running. getRunningServices is scanned for KioskService by class name.
     * The service is started only when no running instance is found, so repeated onCreate calls do
     * not start it twice.
     */
    private void startKioskService() {
        Log.i("Kiosko","PACKAGE NAME: " + getApplicationContext().getPackageName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Constantes.PREF_KIOSK_MODE, true);
        editor.commit();
        boolean running = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (KioskService.class.getName().equals(service.service.getClassName())) {
                running = true;
            }
        }
        if (running) {
            return;
        }
        Context context = getApplicationContext();
        Intent kioskService = new Intent(context, KioskService.class);
        startService(kioskService);
    }

    /**
     * Bloquea o libera la pantalla usando startLockTask() o stopLockTask()
     */
    public void bloqueaApp(boolean lockPantalla) {
        // Lock task mode needs Lollipop; older devices skip both pinning and releasing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (lockPantalla) {
                try {
                    // En Android >= 6 solo se fija si la pantalla aun no esta fijada
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        startLockTask();
                        Log.i("POLICY", "Solicitud de fijar pantalla enviada.");
                    } else {
                        // From Android 6 the lock state is checked first, so pinning is requested
                        // only when nothing is pinned. On 5.x startLockTask is called every time.
                        // Failures are only logged.
                        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        if (am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE) {
                            startLockTask();
                            Log.i("POLICY", "Solicitud de fijar pantalla enviada.");
                        }
                    }
                } catch (Exception e) {
                    Log.e("POLICY", "Error al intentar fijar pantalla: " + e.getMessage());
                }
            } else {
                try {
                    // En Android >= 6 solo se libera si la pantalla esta fijada
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        stopLockTask();
                        Log.i("POLICY", "Pantalla liberada.");
                    } else {
                        // Releasing likewise checks that the task is pinned on Android 6 and
                        // later. On 5.x stopLockTask is called unconditionally and any error is
                        // only logged.
                        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        if (am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE) {
                            stopLockTask();
                            Log.i("POLICY", "Pantalla liberada.");
                        }
                    }
                }catch(Exception e){
                    Log.e("POLICY", "Error al liberar pantalla: " + e.getMessage());
                }
            }
        }
    }

    /**
     * The BloqueoHelper is made once and reused, so onStop and onDestroy release the same scroll
     * block this method applies. With full screen enabled, the preference is first stored as false
     * and then hideSystemUI runs.
     */
    private void reaplicarBloqueos() {
        if (bloqueoHelper == null) {
            bloqueoHelper = new BloqueoHelper();
        }
        bloqueoHelper.bloqueaScroll((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE), this,
                getResources(), this);
        if (Constantes.fullScreenEnabled) {
            modoPantallaCompleta(false);
            hideSystemUI();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display metrics are read once here. widthPixels and heightPixels come from this cache,
        // so a later rotation does not update them.
        cachedMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(cachedMetrics);
        Log.w("VERSION", "" + Build.VERSION.SDK_INT);
        // The screen is pinned before the session check, so even the path that returns to login
        // starts with a pin request.
        referenciaDesbloqueo = 0;
        bloqueaApp(true);
        permitePausarApp = false;
        sesion = (Session) getApplication();
        // The survey runs only when the Session has both a logged user and a current survey;
        // otherwise control falls through to the login redirect at the end of the method.
        if (sesion.getUsuario() != null && sesion.getEncuestaActual() != null) {
            // These extras are read later by onPostCargaEncuesta ("isAuto") and at the end of this
            // block ("contieneError").
            bundle = getIntent().getExtras();
            registerKioskModeScreenOffReceiver();
            startKioskService();
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and
            // ON_AFTER_RELEASE keeps it on for a while after release. The lock is not reference
            // counted, so one release frees it however many times acquire ran;
            // EncenderPantallaRunnable's release-and-acquire relies on that. It is acquired
            // without a timeout and held until onDestroy, finalizar or startActualizacion.
            wakelock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, Constantes.etiquetaWakeUp);
            wakelock.setReferenceCounted(false);
            wakelock.acquire();
            LayoutInflater inflater = LayoutInflater.from(this);

            // Lee el identificador del medio guardado en el almacenamiento interno
            File file = new File(getFilesDir(), Constantes.fileIdentificador);
            // Each line is appended with a newline and the result is trimmed, so a one-line file
            // gives its text without the trailing break. A missing or unreadable file leaves medio
            // empty, and guardaRespuestaActual then asks Medio.getMedio for a value.
            StringBuilder texto = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String linea;
                while ((linea = reader.readLine()) != null) {
                    texto.append(linea);
                    texto.append("\n");
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Constantes.medio = texto.toString().trim();

            // The full layout becomes the content view. The survey frame is inflated without a
            // parent and is only added to the full layout by the first onPostGetEncuesta, which
            // checks getParent for that.
            fullEncuestaLayout = (FrameLayout) inflater.inflate(R.layout.encuesta_full_layout, null);
            setContentView(fullEncuestaLayout);
            encuestaFrameLayout = (FrameLayout) inflater.inflate(R.layout.encuesta_layout, null);
            layoutContenedor = (LinearLayout) encuestaFrameLayout.findViewById(R.id.contenidoEncuesta);
            encuestaContainer = (LinearLayout) encuestaFrameLayout.findViewById(R.id.encuestaLinearLayout);
            // A tap on the survey's background hides the soft keyboard.
            encuestaContainer.setOnClickListener(new OnClickListenerHideKeyBoard());

            EncuestaDTO encuestaActual = sesion.getEncuestaActual();
            try {
                // Failures while reading the redirects are printed and leave the list null.
                setListaRedireccion(encuestaActual.getRedirFSR());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The pages are built before configurarSignaturePad runs further down, because that
            // method finds the signature views through findViewById on the content view.
            onPostCargaEncuesta(encuestaActual);
            LanguageHelper.applyLanguage(this, encuestaActual.getIdioma());

            // finalizarActivity finishes only when terminoReiniciarEncuesta and
            // terminoDescargaEncuesta are both true, so all three flags start false. The task
            // downloads the welcome image off the main thread and loads it when done.
            terminoReiniciarEncuesta = false;
            terminoDescargaEncuesta = false;
            terminoActualizaDatos = false;
            new PreparaEncuestaAsyncTask(getApplicationContext()).execute();

            setTitle(getString(R.string.app_name) + " - Sucursal: " + sesion.getUsuario().getSucursal()
                    + " - Encuesta: " + encuestaActual.getNombre());
            if (sesion.getPersonal() != null) {
                setTitle(getTitle() + " - Personal: " + sesion.getPersonal());
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Tries to upload answers stored earlier as soon as the survey starts.
            new NetworkStateReceiver().subirRespuesta(this);

            widthPixels = cachedMetrics.widthPixels;
            heightPixels = cachedMetrics.heightPixels;
            new Fraccion(widthPixels, heightPixels).simplificar();

            // ViewServer registers this window for view inspection; onDestroy removes it.
            ViewServer.get(this).addWindow(this);
            configurarSignaturePad();
            // System UI visibility changes are handed to ScreenHelper.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    ScreenHelper.systemVisibilityChange(visibility);
                }
            });
            ScreenHelper.setOverscan(true, getApplicationContext(), getParent());

            // A start with contieneError 1 shows the update_error toast.
            if (bundle.getInt("contieneError") == 1) {
                bundle.putInt("contieneError", 0);
                Toast.makeText(getApplicationContext(), R.string.update_error, Toast.LENGTH_LONG).show();
            }
            // The return skips the login redirect that follows.
            hideSystemUI();
            return;
        }
        // Sin usuario o sin encuesta se vuelve al login
        Intent intent = new Intent(this, Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    // Primary objects that contain widgets located in the layout xml.
    private Button volverBtn;
    /**
     * Buttons of the numbered panel; agregarMenuOpciones finds them in the panel and binds each
     * one to its option number.
     */
    private Button versionBtn;
    private Button actualizarAppBtn;
    private Button bloquearAppBtn;
    private Button menuBtn;
    private Button verEncuestaActivaBtn;
    private Button protectorPantallaBtn;
    private Button desbloquearAppBtn;
    private Button misDatosPorSubirBtn;
    private Button cambiarSesionMenuBtn;
    private Button cerrarSesionBtn;
    private Button menuConfigAdmin;
    private Button seleccionarOtraEncuestaBtn;

    /**
     * Upper bounds of the NPS bands, set to 6 and 8 by onPostGetEncuesta. A score up to 6 is a
     * detractor, up to 8 neutral, and any higher score a promoter.
     */
    public int NPS_DETRACTOR;
    public int NPS_NEUTRO;
    public int NPS_PROMOTOR;

    /**
     * Scores stored by the three NPS faces. Each falls inside its band: 3 is at most 6, 8 is at
     * most 8, and 10 is above 8.
     */
    public int NPS_CARITA_DETRACTOR = 3;
    public int NPS_CARITA_NEUTRO = 8;
    public int NPS_CARITA_PROMOTOR = 10;

    /**
     * avanzar drops taps while a transition younger than this is running. It resets a flag that
     * has been set for longer, so a lost end callback cannot freeze the survey.
     */
    private static final long MAX_DURACION_ANIMACION = 2000; // 2 segundos max
    private static long lastAutoupdate;
    private static final int timeBienvenidaCampos = 300000;
    /**
     * Delays in milliseconds: 12 s closes the version and password dialogs, 5 s the survey info
     * dialog, 30 s is the restart interval, and 5 s the wake-lock refresh period.
     */
    private static final int timeOutCerrarContra = 12000;
    private static final int timeOutCerrarVerEncuesta = 5000;
    private static final int timeOutNormal = 30000;
    private static final int timeoutAutoencendido = 5000;
    /**
     * Static so finishBackgroundDownload and finishVerificarActualizacion can read it. Each update
     * request assigns a new Autoupdater before calling DownloadData.
     */
    private static Autoupdater updater;
    private DisplayMetrics cachedMetrics;

    private BloqueoHelper bloqueoHelper;
    private EncuestaRemoteController encuestaRemoteController;
    private ProgressDialog progressDialog;
    //variable donde se aloja la referencia a la encuesta actual
    private Session sesion;
    private int widthPixels;
    private int heightPixels;
    private int referenciaDesbloqueo;
    /**
     * Starts false in onCreate and onPause. Every menu action that leaves the activity sets it to
     * true before starting the other screen.
     */
    private boolean permitePausarApp;
    /**
     * The index in listaVistas that avanzar uses as its base. With NPS first and no welcome it
     * runs one page ahead of the page shown, which avanzar corrects.
     */
    private int actual = 0;
    // Se indexa la cada 1 de las preguntas de una encuesta
    private ArrayList<LayoutEncuestaAdapterInterface> listaVistas = new ArrayList<>();
    /**
     * The current customer's answer. It is null between customers, created by the first listener
     * that needs it, and cleared after it is saved or discarded.
     */
    private RespuestaDTO respuestaActual = null;

    private RedirectFSRDTO[] listaRedireccion;

    /**
     * Every open field of the survey, initial ones included; VerificarTerminos and the timeout
     * path of reiniciaEncuesta read it.
     */
    private ArrayList<CamposAbiertosLayoutInterface> camposAbiertos = new ArrayList<>();

    private SignaturePad mSignaturePad;
    private Button btnLimpiaFirma;
    //Variables que se usan en firma de pregunta abierta
    private boolean usaFirmaCampoAbierto;
    private boolean esFirmaObligatoria;

    // Indica si ha habido un movimiento en la encuesta desde la planificacion del ultimo reinicio.
    private boolean hayMovimiento = false;

    /**
     * Created on the main thread, so every runnable posted through it runs on the UI thread.
     */
    private Handler handler = new Handler();

    protected PowerManager.WakeLock wakelock;

    /**
     * Posted one second after an animation starts and removed when it ends, so it clears the
     * movement flag only if the end callback never arrives. The guard skips it once the activity
     * is finishing or, from Android 4.2 where isDestroyed exists, destroyed.
     */
    private final Runnable animacionFallbackRunnable = () -> {
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            android.util.Log.w("ANIMACION", "Fallback ejecutado - limpiando esEnMovimiento");
            esEnMovimiento = false;
            timestampInicioAnimacion = 0;
        }
    };

    // Runnable que se ejecuta al terminar el timeout de la encuesta.
    private ReiniciaEncuestaRunnable reiniciaEncuestaRunnable = new ReiniciaEncuestaRunnable();
    /**
     * Once running, it reposts itself every 5 seconds; onDestroy removes it.
     */
    private EncenderPantallaRunnable encenderPantallaRunnable = new EncenderPantallaRunnable();
    // Instanciamos el emisor
    private KeepAliveEmiter kae = new KeepAliveEmiter(this);
    /**
     * Both emitters are run from onStart and onResume and stopped in onPause.
     */
    private ResubirInfoEmiter rie = new ResubirInfoEmiter(this);
    private FrameLayout encuestaFrameLayout;
    private FrameLayout fullEncuestaLayout;
    private LinearLayout layoutContenedor;
    private LinearLayout encuestaContainer;

    /**
     * Set by avanzar when a transition starts. Cleared when an animation ends, by the fallback
     * runnable, by avanzar's 2-second check, in finalizar and in onDestroy.
     */
    private volatile boolean esEnMovimiento = false;
    private volatile long timestampInicioAnimacion = 0;
    /**
     * True once the 0-10 scale has changed; ResponderNPSClickListener records a score only then.
     */
    private boolean isProgresChangedNps = false;
    /**
     * Blocks further taps on the welcome image after the first one; onPostGetEncuesta resets it on
     * each build.
     */
    private boolean isSeleccionaBienvenida = false;
    private boolean isBienvenida = false;
    /**
     * Set by downloadImage after each attempt, successful or not, and consumed by
     * cargarImagenBienvenida, which clears it.
     */
    private boolean isCargoImagen = false;
    /**
     * The last validation dialog shown; reiniciaEncuesta dismisses it if it is still open.
     */
    private AlertDialog alertaOmitirDatos = null;
    // Control para el click sobre los terminos y condiciones
    boolean swTerm = false;
    boolean swAvanzar = false;
    // Indica si el reinicio fue por timeout
    boolean esTimeout = true;


    private Button botonMenuVacio;
    private Button botonSiguienteCA;
    private LinearLayout sharedLinearLogo;
    private LayoutInflater sharedInflater;
    private int[] sharedOrdenComponentes;
    private Map<Integer, List<LinearLayout>> sharedMapaComponentes;
    private ArrayList<PreguntaEncuestaDTO> sharedPreguntasFinales;
    /**
     * Popup anchored to menuBtn and opened by its short click.
     */
    private PopupMenu menuEncuesta;
    private View viewMenuPopUp;
    private boolean presentaMenu = false;


    // Variables para gestión del menú
    private boolean menuEstaVisible = false;
    private boolean hayClickEncuesta = false;

    /**
     * One TextWatcher shared by every text input, so any typed key marks activity.
     */
    private OnPressKeyListener sharedWatcher;

    /**
     * Index of the open-fields page in listaVistas, or -1 when the survey has none; avanzar
     * compares its target with it.
     */
    private int id_vista_campos_abiertos = -1;
    private boolean presenta_vista_campos_abiertos = false;

    private boolean modoPantallaCompletaCamposAbiertos = false;
    /**
     * Score from the 0-10 scale. -1 means nothing was chosen, which ResponderNPSClickListener's
     * mandatory check detects.
     */
    private int valorNps = -1; // Variable global para guardar el valor

    /**
     * True while the farewell page is shown; the next restart is then scheduled after the survey's
     * timeoutReinicio seconds instead of 30.
     */
    private boolean esUltimoLayout = false;
    // Mantiene en memoria los textos finales de despedida
    private String textoDespedidaGlobal = "";
    /**
     * True once the V1 terms dialog has been shown for this customer, or once the open fields were
     * skipped, so the farewell does not ask again; reiniciaEncuesta clears it.
     */
    private boolean seMostroTerminosV1 = false;

    // Control para manejar el boton de ir directamente a sugerir
    private boolean directoSug = false;
    private boolean npsPrimero = false;
    //Variable de Control para pregunta NPS primero;
    private boolean npsPrimeroActivado = false;
    private boolean moduloOrdenComponentesActivo = false;
    private boolean isNps = false;
    /**
     * Number of question pages plus 3 for the DC block. Without a welcome it is the index of the
     * NPS page; with a welcome at index 0 the NPS page is at totalPreguntas + 1. Example: 4
     * questions and DC give 7, so the NPS page is at 7, or at 8 after a welcome.
     */
    private int totalPreguntas = 0;
    /**
     * The control value of the last NPS-first listener. A value of 0 makes avanzar's first forward
     * move from the welcome page jump to the NPS page.
     */
    private int controlNpsPrimeroAvance = 0;
    /**
     * Once set, avanzar stops subtracting the one-page correction it uses without a welcome. It is
     * reset on reaching the farewell and on each build.
     */
    private boolean noRestarMostrar = false;

    /**
     * Refreshes the screen while no menu is open. It hides the system UI if enabled and, when the
     * wake lock is held, releases and reacquires it so ACQUIRE_CAUSES_WAKEUP turns the screen back
     * on. It removes pending copies of itself before reposting every 5 seconds. A run while a menu
     * is visible does not repost, so the cycle stops there.
     */
    class EncenderPantallaRunnable implements Runnable {
        @Override
        public void run() {
            if(!menuEstaVisible) {
                if(Constantes.fullScreenEnabled) {
                    hideSystemUI();
                }
                if(wakelock.isHeld()){
                    wakelock.release();
                    Log.w("EncenderPantalla", "Adquiriendo pantalla");
                    wakelock.acquire();
                }else{
                    Log.w("EncenderPantalla","La pantalla esta encendida");
                }
                handler.removeCallbacks(encenderPantallaRunnable);
                handler.postDelayed(encenderPantallaRunnable, timeoutAutoencendido);
            }
        }
    }

    /**
     * A named class, so the same instance can be removed and posted again and only one restart
     * stays pending.
     */
    class ReiniciaEncuestaRunnable implements Runnable {
        @Override
        public void run() {
        reiniciaEncuesta();
        }
    }

    /**
     * Each callback only marks activity; none of them reads the text.
     */
    class OnPressKeyListener implements TextWatcher{


        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            hayMovimiento = true;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            hayMovimiento = true;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            hayMovimiento = true;
        }
    }

    /**
     * Used on the survey container so a tap outside the inputs closes the keyboard.
     */
    class OnClickListenerHideKeyBoard implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Log.w("CLICK", "click en OnClickListenerHideKeyBoard");
            ocultarTeclado();
        }
    }

    /**
     * finalizarActivity needs the first two; the third is only recorded.
     */
    private boolean terminoReiniciarEncuesta = false; //controla si la encuesta ya termino de reinciarse
    private boolean terminoDescargaEncuesta = false; //controla si la encuesta ya termino de descargarse
    private boolean terminoActualizaDatos = false; //controla si los datos se estan actualizando

    private Bundle bundle;

    /*Validacion para verificar la respuesta de terminos y condiciones */
    private AlertDialog _dialogTerminos = null;

    public boolean esCuentaPesco = false;

    public boolean esCuentaPescoCR = false;

    /**
     * Passed to Autoupdater.DownloadData by both update options. When run on a rooted device with
     * a newer version, it asks a yes/no question that cannot be cancelled, and yes starts
     * ActualizaApp. Without root it only reports that an update exists. When there is no update,
     * either case shows a plain notice.
     */
    private Runnable finishBackgroundDownload = new Runnable() {

        @Override
        public void run() {
            // Paso 1: verificar root.
            if (RootUtils.isDeviceRooted()) {
                // Paso 2: verificar actualizacion para dispositivos rooteados.
                if(updater.isNewVersionAvailable()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Encuesta.this);
                    builder.setMessage(R.string.preguntaActualizar);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startActualizacion();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alerta = builder.create();
                    alerta.show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(Encuesta.this);
                    builder.setMessage(R.string.noHayActualizacion);
                    builder.setCancelable(true);
                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alerta = builder.create();
                    alerta.show();
                }
            } else {
                // Paso 2: verificar para dispositivos NO rooteados.
                if(updater.isNewVersionAvailable()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Encuesta.this);
                    builder.setMessage(R.string.existeUpdateNoRoot);
                    builder.setCancelable(true);
                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alerta = builder.create();
                    alerta.show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(Encuesta.this);
                    builder.setMessage(R.string.noHayActualizacion);
                    builder.setCancelable(true);
                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alerta = builder.create();
                    alerta.show();
                }
            }
        }

    };

    /**
     * When run on a rooted device with a newer version, starts the update without asking.
     */
    private Runnable finishVerificarActualizacion = new Runnable() {
        @Override
        public void run() {
            if (RootUtils.isDeviceRooted()) {
                if (updater.isNewVersionAvailable()) {
                    startActualizacion();
                }
            }
        }

    };

    /**
     * Called by onCreate after the pages are built and at the end of every reiniciaEncuesta, so
     * the listeners follow the current views. Without a signature view the listener call below
     * throws and is absorbed. Unless firmaCliente is "1", the signature block is hidden and not
     * required.
     */
    private void configurarSignaturePad() {

        // Paso 1: Limpieza si ya existe
        if (mSignaturePad != null) {
            mSignaturePad = null;
        }
        if (btnLimpiaFirma != null) {
            btnLimpiaFirma = null;
        }

        // Paso 2: Inicialización de variables
        usaFirmaCampoAbierto = false;
        esFirmaObligatoria = false;

        // Paso 3: Obtención de vistas base
        mSignaturePad = findViewById(R.id.signature_pad);
        if (mSignaturePad != null) {
            // Paso 4: Configuración del SignaturePad
            mSignaturePad.setSaveEnabled(false);
        }
        // The listener's callbacks are empty; a null pad makes this call throw, and the catch
        // absorbs it.
        try {
            mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
                @Override
                public void onStartSigning() {
                    // Firma iniciada
                }

                @Override
                public void onSigned() {
                    // Firma completada
                }

                @Override
                public void onClear() {
                    // Firma borrada
                }
            });
        } catch (Exception e) {
        }

        // Paso 6: Obtención de encuesta actual
        EncuestaDTO encuestaActual = sesion.getEncuestaActual();

        // Paso 7: Configuración de visibilidad inicial
        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutFirma);
        TextView textoIntroduceFirma = (TextView) findViewById(R.id.textoIntroduceFirma);

        // Paso 8: Lógica condicional de visibilidad
        try {
            // contentEquals("1") shows the block with the survey's HTML message. A null
            // firmaCliente or a missing view throws into the empty catch, leaving
            // usaFirmaCampoAbierto as it was.
            if (encuestaActual.getFirmaCliente().contentEquals("1")) {
                Log.w("FIRMA", "Dejando la firma visible");
                textoIntroduceFirma.setText(Html.fromHtml(encuestaActual.getMensajeFirma()));
                layout.setVisibility(View.VISIBLE);
                usaFirmaCampoAbierto = true;
            } else {
                layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        // Paso 9: Configuración de botón y obligatoriedad
        if (usaFirmaCampoAbierto) {
            // Only a visible block gets the clear button and reads whether the signature is
            // mandatory; otherwise both flags stay false.
            btnLimpiaFirma = (Button) findViewById(R.id.botonLimpiaFirma);
            btnLimpiaFirma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSignaturePad.clear();
                }
            });
            esFirmaObligatoria = encuestaActual.isObligatorioFirmaCliente();
        }
    }

    protected void onPause() {
        // Stops both emitters; onStart and onResume run them again.
        kae.stop();
        rie.stop();

        System.out.println("Vamos a pausar");
        System.out.println("onPause");

        permitePausarApp = false;

        super.onPause();
    }


    protected void onResume() {
        // onStart and onResume each call run on both emitters; onPause stops them.
        super.onResume();

        rie.run();
        kae.run();
        ViewServer.get(this).setFocusedWindow(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        kae.run();
        rie.run();
    }


    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the scroll block, the three pending runnables, the
        // animation flag, the ViewServer window, the screen-off receiver and the wake lock. The
        // logged user's own language is applied again. The unregister is wrapped because the
        // receiver may never have been registered.
        super.onDestroy();

        if (this.bloqueoHelper != null)
            this.bloqueoHelper.desbloqueaScroll();
        handler.removeCallbacks(reiniciaEncuestaRunnable);
        handler.removeCallbacks(encenderPantallaRunnable);
        // Limpiar cualquier callback pendiente de reseteo de animación
        handler.removeCallbacks(animacionFallbackRunnable);
        esEnMovimiento = false;
        timestampInicioAnimacion = 0;

        if (sesion.getUsuario() != null) {
            LanguageHelper.applyLanguage(this, sesion.getUsuario().getIdioma());
        }

        ViewServer.get(this).removeWindow(this);
        try {
            unregisterReceiver(onScreenOffReceiver);
        }catch(Exception e){}
        if (wakelock != null && wakelock.isHeld()) {
            wakelock.release();
        }

    }

    /**
     * Shows botonSiguienteCA in landscape and hides it in portrait; the null checks cover a button
     * that was never assigned.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (botonSiguienteCA != null) {
                botonSiguienteCA.setVisibility(View.VISIBLE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (botonSiguienteCA != null) {
                botonSiguienteCA.setVisibility(View.GONE);
            }
        }
    }


    /**
     * When unlocked, back behaves normally; when locked, it opens the unlock password dialog
     * instead.
     */
    @Override
    public void onBackPressed() {
        if (!sesion.isLocked()) {
            super.onBackPressed();
        } else {
            this.accionDesbloquear();
        }
    }

    /**
     * Closing the options menu clears the visible flag and stores full screen as true;
     * onPanelClosed does the same for panels.
     */
    @Override
    public void onOptionsMenuClosed(Menu menu) {
        menuEstaVisible = false;
        modoPantallaCompleta(true);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        menuEstaVisible = false;
        super.onPanelClosed(featureId, menu);
        modoPantallaCompleta(true);
    }

    /**
     * Handles the popup menu and the action bar items. The cases listed first run whether or not
     * the app is locked. The default branch runs pending data, settings and updates only when
     * unlocked; when locked it allows only the screensaver and opens the unlock dialog for
     * anything else. Every path returns true, marking the item as handled.
     */
    public boolean seleccionItemMenu(MenuItem item) {

        // Ocultar menú al seleccionar cualquier opción
        menuEstaVisible = false;

        hideSystemUI();

        switch (item.getItemId()) {
            case R.id.encuestaActiva:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                Session session = (Session) getApplicationContext();
                EncuestaDTO encuestaActual = session.getEncuestaActual();
                String nombreEncuesta = encuestaActual.getNombre();
                String sucursal = session.getUsuario().getSucursal();
                // The info dialog closes by itself after 5 seconds through CerrarDialogo.
                String mensajeEncuesta = "Sucursal: " + sucursal + " - Encuesta: " + nombreEncuesta;

                if (session.getPersonal() != null) {
                    mensajeEncuesta += " - Personal: " + session.getPersonal();
                }

                builder.setMessage(mensajeEncuesta);
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert11 = builder.create();
                alert11.show();

                CerrarDialogo cerrarDialogo = new CerrarDialogo(alert11);
                handler.postDelayed(cerrarDialogo, timeOutCerrarVerEncuesta);

                break;
            case R.id.versionApp:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                // The version string is formatted with the version name, the version code and the
                // device identifier. If the package lookup fails, the slots stay null and format
                // prints them as "null". The dialog closes after 12 seconds.
                Object[] objArray2 = new Object[3];
                try {
                    objArray2[0] = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                    objArray2[1] = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
                    objArray2[2] = Constantes.medio;
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
                builder2.setMessage(String.format(getString(R.string.versionString), objArray2));
                builder2.setCancelable(false);
                builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert12 = builder2.create();
                alert12.show();

                CerrarDialogo cerrarDialogo2 = new CerrarDialogo(alert12);
                handler.postDelayed(cerrarDialogo2, timeOutCerrarContra);
                break;
            case R.id.cerrarSessionOption:
                this.accionCierraSesion();
                break;
            case R.id.bloquearApp:
                AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
                builder4.setMessage(R.string.bloquearEncuestaString);
                builder4.setCancelable(false);
                builder4.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        bloquearApp();
                    }
                });
                builder4.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert4 = builder4.create();
                alert4.show();
                hideSystemUI();
                break;
            case R.id.desbloquearApp:
                accionDesbloquear();
                break;
            case R.id.reiniciarTablet:
                accionReinicioTablet();
                break;
            case R.id.cargarOtraEncuestaOption:
                this.accionSeleccionarOtraEncuesta();
                break;
            case R.id.cambiarSessionOption:
                this.accionCambiarSesion();
                break;
            default:
                // Estas opciones solo se permiten con la aplicación desbloqueada
                if (!sesion.isLocked()) {
                    switch (item.getItemId()) {
                        case R.id.misDatos:
                            FragmentManager fragmentManager = this.getFragmentManager();
                            MisDatosDialogFragment misDatosDialog = new MisDatosDialogFragment();
                            misDatosDialog.show(fragmentManager, "tagMisDatos");
                            break;
                        case R.id.protectorPantalla:
                            activaDialogoProtectorPantalla();
                            break;
                        case R.id.configuracionAndroid:
                            // The screen is unpinned before the settings activity starts so that
                            // it can come to the front; onWindowFocusChanged reapplies the blocks
                            // when focus returns.
                            bloqueaApp(false);
                            permitePausarApp = true;
                            modoPantallaCompleta(true);
                            Intent i2 = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            startActivityForResult(i2, 0);
                            break;
                        case R.id.actualizarApp:

                            permitePausarApp = true;
                            // A fresh updater is created for each request and stored in the static
                            // field that finishBackgroundDownload reads.
                            updater = new Autoupdater(this, this,
                                    false);
                            updater.DownloadData(finishBackgroundDownload, null);

                            break;
                        default:
                            break;
                    }
                } else {
                    switch (item.getItemId()) {
                        case R.id.protectorPantalla:
                            activaDialogoProtectorPantalla();
                            break;
                        default:
                            this.accionDesbloquear();
                    }
                }

        }
        return true;
    }

    // Ejecuta la opción del menú indicada por su número
    public boolean seleccionOpcionV2(int opcion) {

        menuEstaVisible = false;
        viewMenuPopUp.setVisibility(View.GONE);

        hideSystemUI();

        switch (opcion) {
            case 1:
                this.accionSeleccionarOtraEncuesta();
                break;
            case 2: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                Session session = (Session) getApplicationContext();
                EncuestaDTO encuestaActual = session.getEncuestaActual();
                String nombreEncuesta = encuestaActual.getNombre();
                String sucursal = session.getUsuario().getSucursal();
                String mensajeEncuesta = "Sucursal: " + sucursal + " - Encuesta: " + nombreEncuesta;

                if (session.getPersonal() != null) {
                    mensajeEncuesta += " - Personal: " + session.getPersonal();
                }

                builder.setMessage(mensajeEncuesta);
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert11 = builder.create();
                alert11.show();

                CerrarDialogo cerrarDialogo = new CerrarDialogo(alert11);
                handler.postDelayed(cerrarDialogo, timeOutCerrarVerEncuesta);
                break;
            }
            case 3: {
                FragmentManager fragmentManager = this.getFragmentManager();
                MisDatosDialogFragment misDatosDialog = new MisDatosDialogFragment();
                misDatosDialog.show(fragmentManager, "tagMisDatos");
                break;
            }
            case 4:
                // After locking, the panel shows the unlock button in place of the lock button;
                // option 5 swaps them back.
                bloquearApp();
                bloquearAppBtn.setVisibility(View.GONE);
                desbloquearAppBtn.setVisibility(View.VISIBLE);
                break;
            case 5:
                accionDesbloquear();
                desbloquearAppBtn.setVisibility(View.GONE);
                bloquearAppBtn.setVisibility(View.VISIBLE);
                break;
            case 6:
                this.accionCierraSesion();
                break;
            case 7: {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                Object[] objArray2 = new Object[3];
                try {
                    objArray2[0] = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                    objArray2[1] = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
                    objArray2[2] = Constantes.medio;
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
                builder2.setMessage(String.format(getString(R.string.versionString), objArray2));
                builder2.setCancelable(false);
                builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert12 = builder2.create();
                alert12.show();

                CerrarDialogo cerrarDialogo2 = new CerrarDialogo(alert12);
                handler.postDelayed(cerrarDialogo2, timeOutCerrarContra);
                break;
            }
            case 8:
                permitePausarApp = true;
                updater = new Autoupdater(this, this,
                        false);
                updater.DownloadData(finishBackgroundDownload, null);
                break;
            case 11: {
                // Pide la contraseña de la sesión antes de abrir la configuración de Android
                View view2 = this.getLayoutInflater().inflate(R.layout.input_password_layout, null);

                final TextView texto = (TextView) view2.findViewById(R.id.passwordDesbloquearAppTxt);
                // The typed text is trimmed and compared with the session password ignoring case.
                // A mismatch closes the dialog with no effect, since the positive button dismisses
                // it either way. The dialog also closes itself after 12 seconds.
                final String passStored = ((Session) getApplicationContext()).getLogin().getPass();

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
                builderSingle.setView(view2);
                builderSingle.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (texto.getText().toString().trim().equalsIgnoreCase(passStored)) {
                            bloqueaApp(false);
                            ocultarTeclado();
                            permitePausarApp = true;
                            modoPantallaCompleta(false);
                            Intent i2 = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            startActivityForResult(i2, 0);
                        }
                    }
                });
                builderSingle.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        ocultarTeclado();
                    }
                });

                AlertDialog alert2 = builderSingle.create();
                try {
                    alert2.show();

                    CerrarDialogo cerrarDialogo3 = new CerrarDialogo(alert2);
                    handler.postDelayed(cerrarDialogo3, timeOutCerrarContra);
                } catch (Exception e) {
                }
                break;
            }
            case 12:
                this.accionCambiarSesion();
                break;
            default:
                // Opción 9: protector de pantalla; el resto pide desbloquear si la aplicación está bloqueada
                if (opcion == 9) {
                    activaDialogoProtectorPantalla();
                } else if (sesion.isLocked()) {
                    this.accionDesbloquear();
                }
        }
        return true;
    }

    /**
     * Once, on the first build: the numbered menu's buttons (a panel over the survey that a long
     * press on menuBtn shows) and the popup's items as the lock and the survey allow.
     */
    private void agregarMenuOpciones() {
        // The panel is inflated against fullEncuestaLayout for its layout parameters and then
        // added on top of the survey frame.
        viewMenuPopUp = getLayoutInflater().inflate(R.layout.menu_opciones_layout, fullEncuestaLayout, false);
        fullEncuestaLayout.addView(viewMenuPopUp);
        seleccionarOtraEncuestaBtn = botonMenu(R.id.seleccionarOtraEncuestaBtn, 1);
        verEncuestaActivaBtn = botonMenu(R.id.verEncuestaActivaBtn, 2);
        misDatosPorSubirBtn = botonMenu(R.id.misDatosPorSubirBtn, 3);
        bloquearAppBtn = botonMenu(R.id.bloquearAppBtn, 4);
        desbloquearAppBtn = botonMenu(R.id.desbloquearAppBtn, 5);
        cerrarSesionBtn = botonMenu(R.id.cerrarSesionBtn, 6);
        versionBtn = botonMenu(R.id.versionBtn, 7);
        actualizarAppBtn = botonMenu(R.id.actualizarAppBtn, 8);
        protectorPantallaBtn = botonMenu(R.id.protectorPantallaBtn, 9);
        menuConfigAdmin = botonMenu(R.id.menuConfigAdmin, 11);
        cambiarSesionMenuBtn = botonMenu(R.id.cambiarSesionMenuBtn, 12);
        volverBtn = (Button) viewMenuPopUp.findViewById(R.id.volverBtn);
        volverBtn.setOnClickListener(v -> {
            menuEstaVisible = false;
            viewMenuPopUp.setVisibility(View.GONE);
        });
        // A long press on the menu button opens this numbered panel; its short click, set in
        // onPostGetEncuesta, opens the popup.
        menuBtn.setOnLongClickListener(v -> {
            mostrarMenuOpciones();
            return true;
        });

        // The popup's first items follow the lock, the survey's session-change setting and the
        // screensaver. reiniciaEncuesta and avanzar apply the same rules when they rebuild the
        // menu.
        Menu menu = menuEncuesta.getMenu();
        menu.findItem(R.id.desbloquearApp).setVisible(sesion.isLocked());
        menu.findItem(R.id.bloquearApp).setVisible(!sesion.isLocked());
        menu.findItem(R.id.reiniciarTablet).setVisible(false);
        menu.findItem(R.id.cambiarSessionOption).setVisible(sesion.getEncuestaActual().getCambioSesionApp() > 0);
        menu.findItem(R.id.protectorPantalla).setVisible(sesion.getProtectorPantalla().isProtectorActivo());
    }

    /**
     * Finds a panel button and binds it to the option number that seleccionOpcionV2 switches on,
     * so the numbers here and there must match.
     */
    private Button botonMenu(int id, int opcion) {
        Button boton = (Button) viewMenuPopUp.findViewById(id);
        boton.setOnClickListener(new OnClickMenu(opcion));
        return boton;
    }

    /**
     * Shows the numbered menu with the lock or the unlock button as the session is, and the
     * session change and the screensaver only where the popup offers them.
     */
    private void mostrarMenuOpciones() {
        // Visibility is recomputed on each opening, so lock changes made after the build are
        // reflected.
        bloquearAppBtn.setVisibility(sesion.isLocked() ? View.GONE : View.VISIBLE);
        desbloquearAppBtn.setVisibility(sesion.isLocked() ? View.VISIBLE : View.GONE);
        cambiarSesionMenuBtn.setVisibility(sesion.getEncuestaActual().getCambioSesionApp() > 0 ? View.VISIBLE : View.GONE);
        protectorPantallaBtn.setVisibility(sesion.getProtectorPantalla().isProtectorActivo() ? View.VISIBLE : View.GONE);
        menuEstaVisible = true;
        viewMenuPopUp.setVisibility(View.VISIBLE);
    }

    /**
     * Action bar items go through the same handler as the popup.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return seleccionItemMenu(item);
    }

    /**
     * Asks for the screensaver key. The typed text is trimmed and compared, ignoring case, with
     * the key in the session's screensaver settings; a match opens ProtectorPantalla, anything
     * else does nothing. Closing or cancelling hides the keyboard and reapplies full screen.
     * Unlike the password dialogs, this one does not close itself.
     */
    private void activaDialogoProtectorPantalla() {
        View view2 = this.getLayoutInflater().inflate(R.layout.input_protector_layout, null);

        final TextView texto = (TextView) view2.findViewById(R.id.passwordDesbloquearAppTxt);

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setView(view2);
        builderSingle.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ocultarTeclado();
                Session session = (Session) getApplicationContext();
                if (texto.getText().toString().trim().equalsIgnoreCase(session.getProtectorPantalla().getClave())) {
                    abreProtectorPantalla();
                }
            }
        });
        builderSingle.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ocultarTeclado();
                dialog.dismiss();
                hideSystemUI();
            }
        });
        builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                ocultarTeclado();
                hideSystemUI();
            }

        });

        AlertDialog alert2 = builderSingle.create();
        try {
            alert2.show();

        } catch (Exception e) {
        }
    }

    /**
     * Injects, through EventInput, a touch down at time t1 and a touch up 3000 ms later, both at
     * 0,0. Any failure is printed and logged. The menu item that calls this is hidden in every
     * menu build.
     */
    private void accionReinicioTablet() {
        try {
            long t1 = SystemClock.uptimeMillis();
            KeyEvent down = new KeyEvent(t1, t1, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME,
                    0, 0, 0, 0, 0);

            long t2 = t1 + 3000;
            KeyEvent up = new KeyEvent(t2, t2, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME,
                    0, 0, 0, 0, 0);


            EventInput eventInput = new EventInput();
            eventInput.injectMotionEvent(InputDevice.SOURCE_TOUCHSCREEN,
                    MotionEvent.ACTION_DOWN, t1, 0.0f, 0.0f, 1.0f);
            eventInput.injectMotionEvent(InputDevice.SOURCE_TOUCHSCREEN,
                    MotionEvent.ACTION_UP, t2, 0.0f, 0.0f, 1.0f);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("LOGTAG", "SendKeyEvent exception:" + e.getMessage());
        }
    }

    private void abreProtectorPantalla() {
        // Marks the departure as allowed before starting the screensaver on top, as the other
        // exits do.
        permitePausarApp = true;
        Intent myIntent = new Intent(this, ProtectorPantalla.class);
        this.startActivity(myIntent);
    }

    @Override
    protected void onStop() {
        // Stopping releases the scroll block; reaplicarBloqueos restores it when the window gets
        // focus again.
        super.onStop();

        if (this.bloqueoHelper != null)
            this.bloqueoHelper.desbloqueaScroll();

    }

    // Genera un drawable con el texto centrado sobre la imagen de marca del botón
    private Drawable getDrawerThumbText(int ancho, int alto, String texto) {
        // Draws texto centred on the branded button image scaled to ancho + 6 by alto + 6. The
        // text size is (int) density times 20, so density is truncated before the multiplication:
        // 1.5 gives 20 px and 2.0 gives 40 px. Centring uses the text bounds: on a 106 x 56
        // bitmap, a 40 x 14 text starts at x 53 - 20 = 33 with its baseline at 28 + 7 = 35.
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marca_boton),
                ancho + 6, alto + 6, true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize((int) getResources().getDisplayMetrics().density * 20);
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(bitmap);
        Rect bounds = new Rect();
        paint.getTextBounds(texto, 0, texto.length(), bounds);
        int altoTexto = bounds.height();
        int anchoTexto = bounds.width();
        canvas.drawText(texto, bitmap.getWidth() / 2 - anchoTexto / 2, bitmap.getHeight() / 2 + altoTexto / 2, paint);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setAntiAlias(true);
        return drawable;
    }

    /**
     * Closes the given dialog when the handler runs it, after whatever delay the caller chose.
     */
    class CerrarDialogo implements Runnable {
        private AlertDialog dialog;

        public CerrarDialogo(AlertDialog dialog) {
            this.dialog = dialog;
        }

        public void run() {
            ocultarCuadroDialogo(dialog);
        }
    }

    private void ocultarCuadroDialogo(AlertDialog dialog) {
        // The dialog may already be closed, or its window gone, when the delayed call runs, so any
        // exception is ignored.
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }

    }

    private void ocultarFragmentoDialogo(android.app.DialogFragment dialog) {
        // Unlike ocultarCuadroDialogo, this dismiss is not wrapped.
        dialog.dismiss();
    }

    /**
     * Leaves for the survey list behind the session password. On success the overscan is turned
     * off and the screen unpinned, the current survey is deleted, and the list is started.
     * finalizar then saves any pending answer and finishes. A wrong password does nothing.
     */
    private void accionSeleccionarOtraEncuesta() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.input_password_layout, null);
        final TextView texto = (TextView) textEntryView.findViewById(R.id.passwordDesbloquearAppTxt);
        final TextView textoTitulo = (TextView) textEntryView.findViewById(R.id.tituloLayout);
        builder.setView(textEntryView);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ocultarTeclado();
                        if (texto.getText().toString().trim().equalsIgnoreCase(sesion.getLogin().getPass())){
                            ScreenHelper.setOverscan(false, getApplicationContext(), getParent());
                            bloqueaApp(false);
                            permitePausarApp = true;
                            LoginController.deleteEncuestaActual(Encuesta.this);
                            Intent intent = new Intent(Encuesta.this, ListaEncuesta.class);
                            startActivity(intent);
                            finalizar();
                        }
                    }
                });
        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ocultarTeclado();
            }
        });
        AlertDialog alerta = builder.create();
        alerta.show();
    }

    /**
     * Pide confirmación para cambiar de sesión y abre la pantalla de login
     */
    private void accionCambiarSesion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.cambiarSesionString);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                permitePausarApp = true;
                ScreenHelper.setOverscan(false, getApplicationContext(), getParent());
                bloqueaApp(false);
                // Unlike closing the session, this does not finish the survey activity; Login
                // receives isChangeSession as true.
                Intent intent = new Intent(Encuesta.this, Login.class);
                intent.putExtra("isChangeSession", true);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        final AlertDialog alerta = builder.create();
        alerta.show();
        // Verificar si a los 30 segundos ya se cerro el dialogo
        final Runnable tareaTimeout = new Runnable() {
            @Override
            public void run() {
                if (alerta != null) {
                    if (alerta.isShowing()) {
                        alerta.dismiss();
                    }
                }
            }
        };
        // An unanswered dialog closes after 30 seconds. The dismiss listener removes the pending
        // task, so a dialog closed sooner leaves nothing posted.
        handler.postDelayed(tareaTimeout, 30000);
        alerta.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Limpiar el Runnable cuando se cierre el diálogo
                handler.removeCallbacks(tareaTimeout);
            }
        });
    }

    /**
     * Closes the session behind the password. On success, the closing record is built from the
     * session's login before deleteLogin and deleteEncuestaActual run. Login is then started, and
     * finalizar saves any pending answer and finishes.
     */
    private void accionCierraSesion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.input_password_layout, null);
        final TextView texto = (TextView) textEntryView.findViewById(R.id.passwordDesbloquearAppTxt);
        final TextView textoTitulo = (TextView) textEntryView.findViewById(R.id.tituloLayout);
        textoTitulo.setText(R.string.cerrarSessionString);
        builder.setView(textEntryView);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ocultarTeclado();
                        if (texto.getText().toString().trim().equalsIgnoreCase(sesion.getLogin().getPass())){
                            permitePausarApp = true;
                            ScreenHelper.setOverscan(false, getApplicationContext(), getParent());
                            bloqueaApp(false);
                            LogDTO logDTO = new LogDTO();
                            Session sesion = (Session) getApplicationContext();
                            logDTO.setUsuario(sesion.getLogin().getUser());
                            logDTO.setPass(sesion.getLogin().getPass());
                            logDTO.setFechaCierre(Calendar.getInstance());
                            LogDBO.guardarCierre(logDTO, getApplicationContext());
                            LoginController.deleteLogin(Encuesta.this);
                            LoginController.deleteEncuestaActual(Encuesta.this);
                            //Finalizamos encuesta
                            Intent intent = new Intent (Encuesta.this, Login.class);
                            startActivity(intent);
                            finalizar();
                        }
                    }
                });
        builder.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ocultarTeclado();
            }
        });
        AlertDialog alerta = builder.create();
        alerta.show();
    }

    private void accionDesbloquear() {
        // Does nothing when the app is not locked. The typed text goes to desbloquearApp, which
        // trims it; the dialog closes itself after 12 seconds.
        if (sesion.isLocked()) {
            LayoutInflater factory = getLayoutInflater();
            final View textEntryView = factory.inflate(R.layout.input_password_layout, null);
            final TextView texto = (TextView) textEntryView.findViewById(R.id.passwordDesbloquearAppTxt);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(textEntryView);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ocultarTeclado();
                            desbloquearApp(texto.getText().toString());
                        }
                    });
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ocultarTeclado();
                }
            });
            AlertDialog alerta = builder.create();
            try {
                alerta.show();
                CerrarDialogo cerrarDialogo = new CerrarDialogo(alerta);
                handler.postDelayed(cerrarDialogo, timeOutCerrarContra);
            } catch (Exception e) {

            }
        }
    }

    private void bloquearApp() {
        // Locks through BloqueoApp, then adapts the screen: the menu button becomes visible, the
        // locked top padding applies, the action bar is hidden, the screen is pinned, and the
        // popup offers unlock instead of lock.
        BloqueoApp.bloquearApp(this);
        menuBtn.setVisibility(View.VISIBLE);
        encuestaContainer.setPadding(0, (int)getResources().getDimension(R.dimen.paddingTopMarcoLoqued), 0, 0);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.hide();
        }
        bloqueaApp(true);
        if (menuEncuesta != null) {
            menuEncuesta.getMenu().findItem(R.id.desbloquearApp).setVisible(true);
            menuEncuesta.getMenu().findItem(R.id.bloquearApp).setVisible(false);
            menuEncuesta.getMenu().findItem(R.id.reiniciarTablet).setVisible(false);
        }
    }

    private void desbloquearApp(String s) {
        // The lock state is read after BloqueoApp.desbloquearApp, so a wrong password leaves
        // everything as it was. Only a successful unlock shows the action bar, unpins the screen
        // and swaps the popup items. The local sesion is the same application object as the field.
        Session sesion = (Session) getApplicationContext();
        BloqueoApp.desbloquearApp(s.trim(), this);
        if(!sesion.isLocked()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null){
                actionBar.show();
            }
            bloqueaApp(false);
            encuestaContainer.setPadding(0, (int)getResources().getDimension(R.dimen.paddingTopMarco), 0, 0);
            if (menuEncuesta != null && menuEncuesta.getMenu().size() > 0) {
                menuEncuesta.getMenu().findItem(R.id.desbloquearApp).setVisible(false);
                menuEncuesta.getMenu().findItem(R.id.bloquearApp).setVisible(true);
                menuEncuesta.getMenu().findItem(R.id.reiniciarTablet).setVisible(false);
            }
        }
    }

    private void onPostCargaEncuesta(EncuestaDTO result) {
        // Hides any progress dialog and the system UI, then builds the pages. A manual start, with
        // isAuto absent or false, on an unlocked app first offers to lock through a dialog that
        // cannot be cancelled. Exceptions while building are only printed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        hideSystemUI();
        try {
            if (!bundle.getBoolean("isAuto") && !sesion.isLocked()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.bloquearEncuestaString);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        bloquearApp();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alerta = builder.create();
                alerta.show();
            }
            onPostGetEncuesta(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three faces, bad to good: the questions' default set, the DC faces and the NPS faces.
     */
    private static final int[] CARAS_3 = {R.drawable.cara3_1, R.drawable.cara3_2, R.drawable.cara3_3};

    /**
     * Builds the survey screen for the survey: called after it loads and after each restart, so
     * it starts from scratch each time. The pages go into listaVistas in the order that avanzar
     * walks; the first page is shown and the restart timer started.
     */
    private void onPostGetEncuesta(EncuestaDTO encuesta) {
        sharedInflater = LayoutInflater.from(this);
        if (encuestaFrameLayout.getParent() == null) {
            // Once: the survey frame, the welcome image over it and the menu button over both.
            fullEncuestaLayout.addView(encuestaFrameLayout);
            if (encuesta.isBienvenida() && encuesta.getTipoBienvenida() == 2) {
                sharedInflater.inflate(R.layout.pagina_bienvenida_imagen, fullEncuestaLayout);
            }
            // Created once and added last, so it stays above both the survey frame and the welcome
            // image.
            menuBtn = new Button(this);
            menuBtn.setText(R.string.botonMenu);
            menuBtn.setOnClickListener(v -> {
                menuEstaVisible = true;
                menuEncuesta.show();
            });
            fullEncuestaLayout.addView(menuBtn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            menuEncuesta = new PopupMenu(this, menuBtn);
            menuEncuesta.inflate(R.menu.encuesta);
            // The popup sends item clicks to seleccionItemMenu, the same handler as the action
            // bar.
            menuEncuesta.setOnMenuItemClickListener(this::seleccionItemMenu);
            agregarMenuOpciones();
        }

        // A rebuild leaves nothing of the last customer's pages, fields or jumps.
        layoutContenedor.removeAllViews();
        listaVistas.clear();
        camposAbiertos.clear();
        actual = 0;
        controlNpsPrimeroAvance = 0;
        noRestarMostrar = false;
        // Per-customer NPS state is cleared as well, so a rebuilt survey never reuses the last
        // score or jump position.
        valorNps = -1;
        isProgresChangedNps = false;
        isSeleccionaBienvenida = false;
        npsPrimeroActivado = false;
        id_vista_campos_abiertos = -1;
        // NPS bands 0-6 / 7-8 / 9-10, the ones the open-field checks hard-code.
        NPS_DETRACTOR = 6;
        NPS_NEUTRO = 8;
        // A fresh watcher for this build; every text field built below shares it.
        sharedWatcher = new OnPressKeyListener();
        sharedLinearLogo = encuestaFrameLayout.findViewById(R.id.linearLogo);
        sharedLinearLogo.setVisibility(View.VISIBLE);

        // Welcome: the image over the survey (tipoBienvenida 2), which a tap slides away, or the
        // text. Initial open fields (isCampoInicial) belong on the text page, which then starts
        // with AvanzarBienvenidaCampoInicial(camposAbiertos) (agregarBloqueCamposAbiertos).
        if (encuesta.isBienvenida()) {
            if (encuesta.getTipoBienvenida() == 2) {
                // The welcome image frame lives in fullEncuestaLayout, not in layoutContenedor, so
                // it becomes page 0 without agregarPagina. Its first tap slides it away and
                // advances one page.
                FrameLayout frameImg = (FrameLayout) findViewById(R.id.imgBackgroundBienvenida).getParent();
                frameImg.setOnClickListener(new OcultarImgBienvenidaClickListener(frameImg, 1));
                listaVistas.add(new PaginaEncuestaAdapter(frameImg, null));
            } else {
                // A tap anywhere on the text welcome advances one page;
                // agregarBloqueCamposAbiertos removes that listener when it places initial fields
                // here.
                View bienvenida = sharedInflater.inflate(R.layout.pagina_bienvenida, layoutContenedor, false);
                ((TextView) bienvenida.findViewById(R.id.bienvenidaTxt)).setText(Html.fromHtml(encuesta.getBienvenida()));
                bienvenida.setOnClickListener(new AvanzarClickListener(1));
                agregarPagina(bienvenida, null);
            }
        }

        // One page per question, in its order, with the face or star set of the survey's type.
        // The values are those of the set's vote listener (and its alarm score in lanzarAlarma):
        // 0..2 for 3 faces, 1..4 for the 4 faces of type 8, 1..7 for the 7 faces of types 4 and
        // 5. The code names no type for the 5 faces and the 5 stars: types 6 and 7 are the ones
        // the service's surveys use for them.
        int[] imagenes;
        // Value of the first option: 1 for the sets with their own type, 0 for the default three
        // faces. Example: type 8 gives options 1, 2, 3 and 4; the default gives 0, 1 and 2.
        int primera = 1;
        switch (encuesta.getTipoEncuesta()) {
            case 8:
                imagenes = new int[]{R.drawable.cara4_1, R.drawable.cara4_2, R.drawable.cara4_3, R.drawable.cara4_4};
                break;
            case 4:
            case 5:
                imagenes = new int[]{R.drawable.cara7_1, R.drawable.cara7_2, R.drawable.cara7_3, R.drawable.cara7_4,
                        R.drawable.cara7_5, R.drawable.cara7_6, R.drawable.cara7_7};
                break;
            case 6:
                imagenes = new int[]{R.drawable.cara5_1, R.drawable.cara5_2, R.drawable.cara5_3, R.drawable.cara5_4, R.drawable.cara5_5};
                break;
            case 7:
                imagenes = new int[]{R.drawable.estrella5_1, R.drawable.estrella5_2, R.drawable.estrella5_3,
                        R.drawable.estrella5_4, R.drawable.estrella5_5};
                break;
            default:
                imagenes = CARAS_3;
                primera = 0;
        }
        sharedPreguntasFinales = new ArrayList<>(Arrays.asList(encuesta.getPreguntasEncuesta()));
        // Questions are shown in getOrden order. Collections.sort is stable, so questions with
        // equal order keep the survey's array order.
        Collections.sort(sharedPreguntasFinales, (a, b) -> a.getOrden() - b.getOrden());
        for (PreguntaEncuestaDTO pregunta : sharedPreguntasFinales) {
            View pagina = sharedInflater.inflate(R.layout.pagina_pregunta, layoutContenedor, false);
            ((TextView) pagina.findViewById(R.id.preguntaTxt)).setText(Html.fromHtml(pregunta.getPregunta()));
            LinearLayout opciones = pagina.findViewById(R.id.opcionesLayout);
            PaginaEncuestaAdapter paginaPregunta = agregarPagina(pagina, opciones);
            // Each option's value is primera + i, and its selected background is
            // borde_negro_seleccionado.
            for (int i = 0; i < imagenes.length; i++) {
                agregarOpcion(opciones, imagenes[i], primera + i, votarCarita(encuesta.getTipoEncuesta(),
                        pregunta, primera + i, paginaPregunta, R.drawable.borde_negro_seleccionado));
            }
            // "No aplica" stores no vote (-1) and moves on.
            if (pregunta.getNoAplica() == 1) {
                // A background of -1 tells the listener to record nothing and only advance.
                agregarOpcion(opciones, R.drawable.no_aplica, -1,
                        votarCarita(encuesta.getTipoEncuesta(), pregunta, -1, paginaPregunta, -1));
            }
        }
        // At this point only the question pages are counted; agregarBloqueDc adds its three.
        totalPreguntas = sharedPreguntasFinales.size();

        // The blocks below append their pages in this order:
        // - DC: faces, items (paginaDcItems), "Otro" (paginaDcOtro); it adds 3 to totalPreguntas.
        agregarBloqueDc(encuesta);
        // - NPS: scale or faces, then the motive page; it sets npsPrimeroActivado to
        //   encuesta.isNps() && encuesta.getNpsPrimero() == 1, whose jumps need these pages.
        agregarBloqueNps(encuesta);
        // - Comment: type page, then text page.
        agregarBloqueComentario(encuesta);
        // - Open fields, with signature and terms V2: id_vista_campos_abiertos = its index.
        agregarBloqueCamposAbiertos(encuesta);

        // Farewell, always last: validaTextosDespedida writes despedidaTxt on arrival.
        agregarPagina(sharedInflater.inflate(R.layout.pagina_despedida, layoutContenedor, false), null);

        // Every page starts hidden and only the starting page is shown.
        for (LayoutEncuestaAdapterInterface pagina : listaVistas) {
            pagina.ocultar();
        }
        // With NPS first and no welcome, the survey opens on the NPS page (avanzar's jumps count
        // from there).
        listaVistas.get(npsPrimeroActivado && !encuesta.isBienvenida() ? totalPreguntas : 0).mostrar();

        // The restart timer runs from the survey's start; each reiniciaEncuesta posts it again.
        handler.removeCallbacks(reiniciaEncuestaRunnable);
        handler.postDelayed(reiniciaEncuestaRunnable, timeOutNormal);
    }

    /**
     * DC pages: the DC question with its three faces (0 detractor, 1 neutral, 2 promoter), the
     * items page (paginaDcItems) and the "Otro" comment page (paginaDcOtro), which ClickCaritaDC
     * fills when a face is tapped.
     */
    private void agregarBloqueDc(EncuestaDTO encuesta) {
        if (!encuesta.isDc()) {
            return;
        }
        View caras = sharedInflater.inflate(R.layout.pagina_pregunta, layoutContenedor, false);
        ((TextView) caras.findViewById(R.id.preguntaTxt)).setText(Html.fromHtml(encuesta.getPreguntaDc()));
        LinearLayout paginaDcItems = (LinearLayout) sharedInflater.inflate(R.layout.pagina_dc_items, layoutContenedor, false);
        LinearLayout paginaDcOtro = (LinearLayout) sharedInflater.inflate(R.layout.pagina_dc_otro, layoutContenedor, false);
        // Each face passes the same number as valor and valorReal. The items and "Otro" pages go
        // to every face, and the tapped face fills them.
        for (int valor = 0; valor < CARAS_3.length; valor++) {
            agregarOpcion(caras.findViewById(R.id.opcionesLayout), CARAS_3[valor], valor, new ClickCaritaDC(this, valor, valor,
                    paginaDcItems.findViewById(R.id.dcTextView), encuesta, encuestaFrameLayout, paginaDcItems, paginaDcOtro,
                    R.drawable.borde_negro_seleccionado, sharedWatcher));
        }
        agregarPagina(caras, null);
        agregarPagina(paginaDcItems, null);
        agregarPagina(paginaDcOtro, null);
        // Keeps totalPreguntas equal to the number of pages before the NPS block, not counting a
        // welcome. Example: 5 questions and DC give 8.
        totalPreguntas += 3;
    }

    /**
     * NPS pages: the NPS question with the 0-10 scale and its "Responder" (tipoNps 1) or three
     * faces, then the motive page, whose question the NPS listeners write by the score's band.
     * The long constructors serve both orders; with npsPrimero avanzar puts these pages before
     * the questions.
     */
    private void agregarBloqueNps(EncuestaDTO encuesta) {
        if (!encuesta.isNps()) {
            return;
        }
        // Set here, before the pages, so builds without NPS keep the false from
        // onPostGetEncuesta's reset.
        npsPrimeroActivado = encuesta.getNpsPrimero() == 1;
        LinearLayout pagina = (LinearLayout) sharedInflater.inflate(R.layout.pagina_pregunta, layoutContenedor, false);
        ((TextView) pagina.findViewById(R.id.preguntaTxt)).setText(Html.fromHtml(encuesta.getPreguntaNPS()));
        LinearLayout opciones = pagina.findViewById(R.id.opcionesLayout);
        // The motive page reuses the DC "Otro" layout; the NPS listeners write the band's question
        // into its dcTextViewOtro.
        View motivo = sharedInflater.inflate(R.layout.pagina_dc_otro, layoutContenedor, false);
        TextView npsFormTxt = motivo.findViewById(R.id.dcTextViewOtro);
        // tipoNps 1 builds the 0-10 scale and a Responder button; any other value builds three
        // faces scored 3, 8 and 10.
        if (encuesta.getTipoNps() == 1) {
            RadioGroup escala = (RadioGroup) sharedInflater.inflate(R.layout.pagina_nps_escala, opciones, false);
            escala.setOnCheckedChangeListener(new NpsOnChangeListener());
            opciones.addView(escala);
            Button responder = new Button(this);
            responder.setText(R.string.responder);
            responder.setOnClickListener(new ResponderNPSClickListener(npsFormTxt, this, 1));
            pagina.addView(responder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            int[] valores = {NPS_CARITA_DETRACTOR, NPS_CARITA_NEUTRO, NPS_CARITA_PROMOTOR};
            for (int i = 0; i < valores.length; i++) {
                agregarOpcion(opciones, CARAS_3[i], valores[i],
                        new ResponderNPSCaritasClickListener(valores[i], npsFormTxt, this, 1, sharedLinearLogo));
            }
        }
        // The motive page: send and skip (also the pair shown while typing in landscape) keep
        // what is written. Its second button bar replaces the first while typing.
        EditText comentario = motivo.findViewById(R.id.txtComentarioDc);
        for (int id : new int[]{R.id.btnComentarForm1, R.id.btnOmitirComentarioForm1, R.id.btnComentarForm2, R.id.btnOmitirComentarioForm2}) {
            motivo.findViewById(id).setOnClickListener(new ResponderNPSMotivoClickListener(comentario, 1, sharedLinearLogo));
            motivo.findViewById(id).setVisibility(View.VISIBLE);
        }
        View botonesLayout2 = motivo.findViewById(R.id.botonesLayout2);
        // The second bar starts hidden; in landscape, OnFocusTextComentarioListener swaps the bars
        // while the comment has focus.
        botonesLayout2.setVisibility(View.GONE);
        comentario.setOnFocusChangeListener(new OnFocusTextComentarioListener(this, sharedLinearLogo,
                motivo.findViewById(R.id.botonesLayout1), botonesLayout2));
        comentario.addTextChangedListener(sharedWatcher);
        agregarPagina(pagina, null);
        agregarPagina(motivo, null);
    }

    private PaginaEncuestaAdapter agregarPagina(View pagina, ViewGroup opciones) {
        // Adds the page to the container and to listaVistas together, so its index in listaVistas
        // equals the number of pages before it. The adapter is returned so vote listeners can mark
        // the chosen option.
        layoutContenedor.addView(pagina);
        PaginaEncuestaAdapter adapter = new PaginaEncuestaAdapter(pagina, opciones);
        listaVistas.add(adapter);
        return adapter;
    }

    private void agregarOpcion(LinearLayout opciones, int imagen, int valor, View.OnClickListener votar) {
        // Width 0 with weight 1 shares the row equally, so five options each get a fifth. The tag
        // carries the option's value.
        ImageView opcion = new ImageView(this);
        opcion.setImageResource(imagen);
        opcion.setAdjustViewBounds(true);
        opcion.setPadding(8, 8, 8, 8);
        opcion.setTag(valor);
        opcion.setOnClickListener(votar);
        opciones.addView(opcion, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * The vote listener of the survey type's face or star set (see onPostGetEncuesta).
     */
    private View.OnClickListener votarCarita(int tipoEncuesta, PreguntaEncuestaDTO pregunta, int opcion,
                                             LayoutEncuestaAdapterInterface pagina, int idBackground) {
        switch (tipoEncuesta) {
            case 8:
                return new VotarCaritas4Acido(pregunta, opcion, pagina, idBackground);
            case 4:
            case 5:
                return new VotarCaritas7(pregunta, opcion, pagina, idBackground);
            case 6:
                return new VotarCaritas5(pregunta, opcion, pagina, idBackground);
            case 7:
                return new VotarEstrellas5(pregunta, opcion, pagina, idBackground);
            default:
                return new VotarCaritas(pregunta, opcion, pagina, idBackground);
        }
    }

    private void reiniciaEncuesta() {
        Log.w("ENCUESTA", "Reinicia encuesta - hayMovimiento: " + hayMovimiento);
        try {
            // When there was activity since the last run, only the flag is cleared and the timer
            // rescheduled below. A customer who keeps interacting within each 30-second window is
            // never reset.
            if (hayMovimiento) {
                Log.w("ENCUESTA", "Movimiento detectado, extendiendo sesión");
                hayMovimiento = false;
            } else {
                if (_dialogTerminos != null && _dialogTerminos.isShowing()) {
                    _dialogTerminos.hide();
                }
                esUltimoLayout = false;
                seMostroTerminosV1 = false;
                // The PDF dialog is dismissed allowing state loss, because the restart can run
                // while the activity is stopped.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("PdfRendererDialog");
                if (fragment instanceof PdfRendererDialogFragment) {
                    PdfRendererDialogFragment dialog = (PdfRendererDialogFragment) fragment;
                    if (dialog.isAdded()) {
                        Log.w("ENCUESTA", "Cerrando modal PDF por reinicio de encuesta.");
                        dialog.dismissAllowingStateLoss();
                    }
                }
                // On a timeout, typed open fields are collected only when the answer holds an
                // empty open-answer list, that is, when Responder never stored them. Each
                // non-blank value that is valid for the answer's comment type is added.
                if (esTimeout) {
                    if (respuestaActual != null && respuestaActual.getrPreguntasAbiertas() != null && respuestaActual.getrPreguntasAbiertas().size() == 0) {
                        for (CamposAbiertosLayoutInterface cali : camposAbiertos) {
                            if (cali.getValue() != null && !cali.getValue().trim().equals("")) {
                                if (cali.isValido(TipoComentario.fromInt(respuestaActual.getTipoComentario()))) {
                                    RespuestaPreguntaAbiertaDTO rpaDTO = new RespuestaPreguntaAbiertaDTO();
                                    rpaDTO.setIdPregunta(cali.getPreguntaAbierta().getIdPregunta());
                                    rpaDTO.setRespuesta(cali.getValue());
                                    respuestaActual.getrPreguntasAbiertas().add(rpaDTO);
                                }
                            }
                        }
                    }
                }
                guardaRespuestaActual();
                // The upload service runs unless the survey is still on page 0 and the user's
                // tipoListado is 0.
                if (actual != 0 || sesion.getUsuario().getTipoListado() != 0) {
                    EncuestaService.run(this);
                }
                respuestaActual = null;
                hayMovimiento = false;

                EncuestaDTO lastEncuestaDto = ((Session) getApplication()).getEncuestaActual();

                Log.w("ENCUESTA", "Revisar el id de Asignacion: " + lastEncuestaDto.getIdAsignacion());
                // An idAsignacion of 0 leaves for the survey list. With a hash in the session the
                // current survey is kept; without one it is deleted first. The return skips
                // rescheduling because the activity is finishing.
                if (lastEncuestaDto.getIdAsignacion() == 0) {
                    String hash = ((Session) getApplication()).getHashActual();
                    boolean existenParametros=false;
                    if(hash!=null && hash.length()>0){
                        existenParametros=true;
                    }
                    if(existenParametros){
                        Log.w("ENCUESTA", "Se va a volver a cargar la encuesta");
                        permitePausarApp = true;
                        startActivity(new Intent(this, ListaEncuesta.class));
                        finalizar();

                    }else{
                        Log.w("ENCUESTA", "No hay hash, vamos a la ventana de seleccion de encuesta");
                        permitePausarApp = true;
                        LoginController.deleteEncuestaActual(Encuesta.this);
                        //Regresamos a lista de encuestas
                        startActivity(new Intent(this, ListaEncuesta.class));
                        finalizar();
                    }
                    return;
                }

                if (alertaOmitirDatos != null && alertaOmitirDatos.isShowing()) {
                    alertaOmitirDatos.dismiss();
                }

                // Still on page 0 with no image welcome, the pages are left as they are and the
                // download is marked done. Otherwise the popup is rebuilt from the lock state, and
                // the survey is reloaded from the local store by id, keeping the session's
                // idAsignacion, before the update flags are set and the welcome image is
                // downloaded again.
                if (actual == 0 && lastEncuestaDto.getTipoBienvenida() != 2) {
                    terminoDescargaEncuesta = true;
                } else {
                    if (actual >= listaVistas.size() && listaVistas.size() > 0){
                        actual = listaVistas.size() - 1;
                    }
                    ocultarTeclado();

                    actual = 0;
                    Session sesion = (Session) getApplication();
                    if (menuEncuesta == null) {
                        menuEncuesta = new PopupMenu(this, menuBtn);
                    }
                    menuEncuesta.getMenu().clear();
                    menuEncuesta.inflate(R.menu.encuesta);
                    if(menuEncuesta.getMenu().findItem(R.id.cambiarSessionOption) != null) {
                        boolean isCambiarSession = sesion.getEncuestaActual() != null && sesion.getEncuestaActual().getCambioSesionApp() > 0;
                        menuEncuesta.getMenu().findItem(R.id.cambiarSessionOption).setVisible(isCambiarSession);
                    }
                    menuBtn.setVisibility(View.VISIBLE);
                    if (sesion.isLocked()) {
                        menuEncuesta.getMenu().findItem(R.id.desbloquearApp).setVisible(true);
                        menuEncuesta.getMenu().findItem(R.id.bloquearApp).setVisible(false);
                        menuEncuesta.getMenu().findItem(R.id.reiniciarTablet).setVisible(false);
                    } else {
                        menuEncuesta.getMenu().findItem(R.id.desbloquearApp).setVisible(false);
                        menuEncuesta.getMenu().findItem(R.id.bloquearApp).setVisible(true);
                        menuEncuesta.getMenu().findItem(R.id.reiniciarTablet).setVisible(false);
                    }
                    if(!sesion.getProtectorPantalla().isProtectorActivo()){
                        menuEncuesta.getMenu().findItem(R.id.protectorPantalla).setVisible(false);
                    }
                    else{
                        menuEncuesta.getMenu().findItem(R.id.protectorPantalla).setVisible(true);
                    }
                    lastEncuestaDto = EncuestaService.getLastEncuestaById(lastEncuestaDto.getIdEncuesta(), this);
                    // The assignment id is copied from the session's survey before
                    // setEncuestaActual replaces it.
                    lastEncuestaDto.setIdAsignacion(sesion.getEncuestaActual().getIdAsignacion());
                    ((Session) getApplication()).setEncuestaActual(lastEncuestaDto);
                    lastEncuestaDto  = ((Session) getApplication()).getEncuestaActual();
                    esTimeout = true;
                    Log.w("ENCUESTA", "Voy a postActualizaEncuesta");
                    postActualizaEncuesta();
                    Log.w("ENCUESTA", "Voy a postActualizaDatos");
                    postActualizaDatos();
                    Log.w("ENCUESTA", "new PreparaEncuestaAsyncTask");
                    new PreparaEncuestaAsyncTask(getApplicationContext()).execute();
                }
                long timestampActual = Calendar.getInstance().getTimeInMillis();

                // A tipoListado other than 0 marks the restart as done and finishes through
                // finalizarActivity once the download flag is also set. Otherwise the pages are
                // rebuilt only if a forward move happened since the last build, so an untouched
                // survey keeps its views.
                if (sesion.getUsuario().getTipoListado() != 0){
                    terminoReiniciarEncuesta = true;
                    finalizarActivity();
                } else {
                    if (hayClickEncuesta) {
                        hayClickEncuesta = false;
                        onPostGetEncuesta(lastEncuestaDto);
                    }
                }
            }
            handler.removeCallbacks(reiniciaEncuestaRunnable);
            // On the farewell the delay is timeoutReinicio seconds, so 10 gives 10000 ms; on any
            // other page it is 30000 ms.
            long delay = (esUltimoLayout ? sesion.getEncuestaActual().getTimeoutReinicio() * 1000L : timeOutNormal);
            handler.postDelayed(reiniciaEncuestaRunnable, delay);
            // Rebinds the signature views after a rebuild.
            configurarSignaturePad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarda la respuesta actual de la encuesta en la base de datos
     */
    private void guardaRespuestaActual() {
        if (respuestaActual != null) {

            Session sesion = ((Session) this.getApplication());
            EncuestaDTO encuesta = sesion.getEncuestaActual();

            boolean sePuedeGuardar = true;

            // Any mandatory open question missing from the answer blocks saving. The probe carries
            // only the question id, so the check depends on RespuestaPreguntaAbiertaDTO's equals
            // matching by id. With no open-answer list at all, any mandatory question blocks
            // saving. A blocked answer is not stored, and callers clear it anyway.
            for (PreguntaAbiertaDTO pa : encuesta.getPreguntasAbiertas()) {
                if (respuestaActual.getrPreguntasAbiertas() != null) {
                    if (pa.isObligatorio()) {
                        RespuestaPreguntaAbiertaDTO rpa = new RespuestaPreguntaAbiertaDTO();
                        rpa.setIdPregunta(pa.getIdPregunta());
                        if (!respuestaActual.getrPreguntasAbiertas().contains(rpa)) {
                            sePuedeGuardar = false;
                            break;
                        }
                    }
                } else {
                    if (pa.isObligatorio()) {
                        sePuedeGuardar = false;
                        break;
                    }
                }
            }
            
            // Descarta el comentario si faltan preguntas obligatorias de su categoría
            int tcomentario = respuestaActual.getCategoriaComentario();
            // Runs only when saving is allowed and a comment category is set. If a question
            // mandatory for that category is unanswered, the comment, its type and its category
            // are dropped, and the rest of the answer is still saved.
            if (sePuedeGuardar && tcomentario > 0) {
                for (PreguntaAbiertaDTO pa : encuesta.getPreguntasAbiertas()) {
                    if (pa.isObligatorio(TipoComentario.fromInt(tcomentario))) {
                        RespuestaPreguntaAbiertaDTO rpa = new RespuestaPreguntaAbiertaDTO();
                        rpa.setIdPregunta(pa.getIdPregunta());
                        if (!respuestaActual.getrPreguntasAbiertas().contains(rpa)) {
                            respuestaActual.setComentario(null);
                            respuestaActual.setTipoComentario(0);
                            respuestaActual.setCategoriaComentario(0);
                            sePuedeGuardar = true;
                            break;
                        }
                    }
                }
            }


            if (sePuedeGuardar) {
                respuestaActual.setIdEncuesta(encuesta.getIdEncuesta());
                respuestaActual.setIdAsignacion(encuesta.getIdAsignacion());
                // An identifier left empty by onCreate is resolved here through Medio.getMedio and
                // kept for later answers.
                if ("".equals(Constantes.medio)) {
                    Constantes.medio = Medio.getMedio(getApplicationContext());
                }
                respuestaActual.setMedio(Constantes.medio);
                respuestaActual.setFechaRespuesta(Calendar.getInstance());
                respuestaActual.setIdInstancia(sesion.getUsuario().getIdInstancia());

                // No location is recorded; both coordinates are 0.
                respuestaActual.setLatitud(0);
                respuestaActual.setLongitud(0);

                Calendar finEncuesta = Calendar.getInstance();
                // The answer is stored locally first, then an upload is attempted.
                EncuestaDBO.guardaRespuesta(respuestaActual, this);
                new NetworkStateReceiver().subirRespuesta(this);

            }
        }
    }

    /**
     * Sends one alarm off the main thread. Only params[0] is sent, and a LoginJSONException is
     * printed.
     */
    class SubirAlarma extends AsyncTask<AlarmaDTO, Void, Void> {

        private Context context;

        public SubirAlarma(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(AlarmaDTO... params) {
            try {
                AlarmaEncuestaJSON.alarmaEncuesta(params[0], this.context);
            } catch (LoginJSONException e) {

                e.printStackTrace();
            }
            return null;
        }
    }

    private void lanzarAlarma() {
        // Reports the answer's score for the survey's assignment, computed by face set: types 4
        // and 5 use getIQ7Caritas, type 8 uses getIQ4CaritasAcido, and any other type uses getIQ.
        // respuestaActual must not be null; avanzar checks that before calling.
        EncuestaDTO encuesta = this.sesion.getEncuestaActual();
        AlarmaDTO alarma = new AlarmaDTO();
        alarma.setIdAsignacion(encuesta.getIdAsignacion());
        if (encuesta.getTipoEncuesta() == 4 || encuesta.getTipoEncuesta() == 5) {
            alarma.setIqRespuesta(respuestaActual.getIQ7Caritas());
        } else {
            if (encuesta.getTipoEncuesta() == 8) {
                alarma.setIqRespuesta(respuestaActual.getIQ4CaritasAcido());
            } else {
                alarma.setIqRespuesta(respuestaActual.getIQ());
            }
        }

        new SubirAlarma(this.getApplicationContext())
                .execute(alarma);
    }


    private void ocultarTeclado() {
        // The soft keyboard is hidden through the focused view's window token; with nothing
        // focused there is nothing to hide.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void avanzar(int numero) {

        // Forward moves set hayClickEncuesta, which makes the next restart rebuild the pages.
        if (numero > 0) {
            hayClickEncuesta = true;
        }

        ocultarTeclado();

        EncuestaDTO encuesta = ((Session) this.getApplication()).getEncuestaActual();

        // Control de animación
        if (esEnMovimiento) {
            // Example: a tap 300 ms into a transition is dropped, while one 2500 ms in clears the
            // stale flag and proceeds.
            long tiempoTranscurrido = System.currentTimeMillis() - timestampInicioAnimacion;

            // TIMEOUT DE 2 SEGUNDOS MÁXIMO
            if (tiempoTranscurrido > MAX_DURACION_ANIMACION) {
                Log.w("ANIMACION", "Animación bloqueada detectada (" + tiempoTranscurrido + "ms) - forzando limpieza");
                esEnMovimiento = false;
                timestampInicioAnimacion = 0;
            } else {
                Log.w("ANIMACION", "Click ignorado - animación en curso (" + tiempoTranscurrido + "ms)");
                return;
            }
        }

        // A target equal to the open-fields page stores full screen as false, and any other target
        // stores true, before the bounds checks below.
        if (actual + numero == this.id_vista_campos_abiertos) {
            this.presenta_vista_campos_abiertos = true;
        } else {
            this.presenta_vista_campos_abiertos = false;
        }
        modoPantallaCompleta(!presenta_vista_campos_abiertos);
        hideSystemUI();

        // A negative target, or one past the last page, moves nothing; esEnMovimiento is set only
        // for a valid move.
        if (actual + numero >= 0) {
            if (!esEnMovimiento) {
                if (listaVistas.size() > actual + numero) {
                    esUltimoLayout = false;

                    // Activar control de animación con timestamp
                    esEnMovimiento = true;
                    timestampInicioAnimacion = System.currentTimeMillis();
                    // The views left and shown: NPS-first jumps show other views than actual and
                    // actual + numero.
                    int anterior = actual, mostrada = actual + numero;
                    if (numero > 0) {


                        if (npsPrimeroActivado) {

                            // The first forward move from the welcome, with control 0, jumps
                            // straight to the NPS page at totalPreguntas + 1. Example: a welcome
                            // and 4 questions put the NPS page at index 5.
                            if (controlNpsPrimeroAvance == 0 && actual == 0 && encuesta.isBienvenida()) {
                                animar(listaVistas.get(actual).getLayout(), false);
                                listaVistas.get(actual).ocultar();
                                animar(listaVistas.get(totalPreguntas + 1).getLayout(), true);
                                listaVistas.get(totalPreguntas + 1).mostrar();
                                mostrada = totalPreguntas + 1;
                            } else {

                                // Every page is hidden, and the one that was visible becomes
                                // anterior, since NPS-first jumps do not leave from page actual.
                                for (int i = 0; i < listaVistas.size(); ++i) {
                                    if (listaVistas.get(i).getLayout().getVisibility() == View.VISIBLE) anterior = i;
                                    listaVistas.get(i).ocultar();
                                }

                                boolean esUltimaPregunta = false;
                                // actual equal to totalPreguntas means the last question was
                                // answered, so actual moves two further, past the NPS and motive
                                // pages. Example without welcome, with 4 questions, NPS at 4 and
                                // motive at 5: actual 4 becomes 6, the target is 7, and the
                                // correction below shows page 6, the first page after the motive.
                                if (actual == totalPreguntas) {
                                    esUltimaPregunta = true;
                                    actual = actual + 2;
                                }


                                int proximaPosicionRestar = actual + numero;

                                if (esUltimaPregunta) {
                                    if (!encuesta.isBienvenida()) {
                                        proximaPosicionRestar--;
                                        actual--;
                                    }
                                    noRestarMostrar = true;
                                } else {
                                    // Without a welcome, the NPS listeners set actual as if a
                                    // welcome were at index 0, so the target is moved one page
                                    // back. Example: the motive page sets actual 0 and calls
                                    // avanzar(1); the target 1 minus 1 shows question 0, and
                                    // actual becomes 1.
                                    if (!encuesta.isBienvenida() && !noRestarMostrar) {
                                        proximaPosicionRestar--;
                                    }
                                }

                                animar(listaVistas.get(proximaPosicionRestar).getLayout(), true);
                                listaVistas.get(proximaPosicionRestar).mostrar();
                                mostrada = proximaPosicionRestar;

                                if (encuesta.isDc()) {
                                    // With DC and NPS first, the logo is hidden on page
                                    // getMaximo() + 1 and on the page after it, both shifted by
                                    // one with a welcome. Example: getMaximo() 4 with a welcome
                                    // hides it on pages 6 and 7.
                                    int vistaSinLogo = encuesta.getMaximo() + 1;
                                    if(encuesta.isBienvenida()) {
                                        vistaSinLogo++;
                                    }

                                    if (proximaPosicionRestar == vistaSinLogo || proximaPosicionRestar == (vistaSinLogo + 1)) {
                                        LinearLayout linearLayout = (LinearLayout) encuestaFrameLayout.findViewById(R.id.linearLogo);
                                        linearLayout.setVisibility(View.GONE);
                                    }
                                }
                            }

                        } else {
                            // A normal forward move: the old page slides out to the left and the
                            // new one slides in from the right.
                            animar(listaVistas.get(actual).getLayout(), false);
                            listaVistas.get(actual).ocultar();
                            animar(listaVistas.get(actual + numero).getLayout(), true);
                            listaVistas.get(actual + numero).mostrar();

                        }
                    } else {
                        // Backward moves use the mirrored slides.
                        animarContrario(listaVistas.get(actual).getLayout(), false);
                        listaVistas.get(actual).ocultar();
                        animarContrario(listaVistas.get(actual + numero).getLayout(), true);
                        listaVistas.get(actual + numero).mostrar();
                    }
                    // The alarm fires only when leaving a question view for a non-question view
                    // other than view 0, and only while an answer is held.
                    if (listaVistas.get(anterior).isPreguntaEncuesta() && !listaVistas.get(mostrada).isPreguntaEncuesta()
                            && mostrada > 0) {
                        if (respuestaActual != null) {
                            lanzarAlarma();
                        }
                    }
                    // actual moves by numero even when an NPS-first jump showed another page; the
                    // listeners set actual before calling.
                    actual += numero;
                    // The page shown is the last one, the farewell. Its text is chosen, the
                    // timeout and movement flags are cleared, and the farewell delay applies.
                    // Example: with 10 pages, showing page 9.
                    if(listaVistas.size() == mostrada + 1) {
                        ocultarTeclado();
                        validaTextosDespedida();
                        noRestarMostrar = false;
                        esTimeout = false;
                        hayMovimiento = false;
                        esUltimoLayout = true;
                        // Terms still to be asked go into the answer before it is saved: then the
                        // dialog's choice saves it (terminarRespuesta).
                        if(seMostroTerminosV1 || encuesta.getTieneTerminos() != 1 || VerificarTerminos()) {
                            terminarRespuesta(encuesta);
                        }

                    }
                    // The condition reduces to actual 0 with no image welcome. Arriving there
                    // rebuilds the popup items from the lock, session-change and screensaver
                    // settings.
                    if (actual == 0 && !(encuesta.getTipoBienvenida() == 2 && actual == 0)) {
                        if (menuEncuesta != null) {
                            menuEncuesta.getMenu().clear();
                            menuEncuesta.inflate(R.menu.encuesta);
                            if (menuEncuesta.getMenu().findItem(R.id.cambiarSessionOption) != null) {
                                boolean cambioSesion = (sesion.getEncuestaActual() != null && sesion.getEncuestaActual().getCambioSesionApp() > 0);
                                menuEncuesta.getMenu().findItem(R.id.cambiarSessionOption).setVisible(cambioSesion);
                            }
                            menuBtn.setVisibility(View.VISIBLE);
                            if (sesion.isLocked()) {
                                menuEncuesta.getMenu().findItem(R.id.desbloquearApp).setVisible(true);
                                menuEncuesta.getMenu().findItem(R.id.bloquearApp).setVisible(false);
                                menuEncuesta.getMenu().findItem(R.id.reiniciarTablet).setVisible(false);
                            } else {
                                menuEncuesta.getMenu().findItem(R.id.desbloquearApp).setVisible(false);
                                menuEncuesta.getMenu().findItem(R.id.bloquearApp).setVisible(true);
                                menuEncuesta.getMenu().findItem(R.id.reiniciarTablet).setVisible(false);
                            }
                            if (!sesion.getProtectorPantalla().isProtectorActivo()) {
                                menuEncuesta.getMenu().findItem(R.id.protectorPantalla).setVisible(false);
                            }
                        }
                    } else {
                        menuBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    private void cargarImagenBienvenida() {
        // Runs after a download attempt for an image welcome. The file name uses the screen
        // diagonal in whole inches: 1280 x 800 px at 160 dpi is 8 x 5 in, sqrt(89) is about 9.43
        // and rounds to 9, giving "<id>_9.png", the name PreparaEncuestaAsyncTask downloads to.
        // Without that file the bundled bienvenida image is shown. Both flags are cleared, so it
        // acts once per download.
        EncuestaDTO encuesta = ((Session) this.getApplication()).getEncuestaActual();

        if (encuesta.isBienvenida() && encuesta.getTipoBienvenida() == 2 && isCargoImagen) {
            if (encuesta.isBienvenida()) {
                ImageView imageBienvenida = (ImageView) findViewById(R.id.imgBackgroundBienvenida);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                float widthInches = width / (float) displayMetrics.densityDpi;
                float heightInches = height / (float) displayMetrics.densityDpi;

                double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));

                diagonalInches = Math.round(diagonalInches);

                String nombreImagen = encuesta.getIdEncuesta() + "_" + (int) diagonalInches + ".png";
                File file = new File(getFilesDir(), nombreImagen);

                if (file.exists() && imageBienvenida != null) {
                    android.graphics.Bitmap bitmap = ImageHelper.loadOptimizedBitmap(this, file);
                    imageBienvenida.setImageBitmap(bitmap);
                }
                else
                    imageBienvenida.setImageResource(R.drawable.bienvenida);

                isCargoImagen = false;
                isBienvenida = false;
            }
        }
    }

    public boolean VerificarTerminos() {
        //Muestra los términos si hay datos personales llenos
        Log.w("ENCUESTA", "VerificarTerminos()");
        // Returns true when the survey has no terms or no open field holds data. Otherwise it
        // opens the V1 terms dialog and returns false, so the caller stops and the dialog's
        // buttons continue. A list (type 4) still on its placeholder is not data. Example: empty
        // texts and a list on "Seleccione..." give true and no dialog.
        EncuestaDTO encuesta = sesion.getEncuestaActual();
        if(encuesta.getTieneTerminos() == 0) {
        	return true;
        }
        Log.w("ENCUESTA", "camposAbiertos.size(): " + camposAbiertos.size());
        
        boolean hayDatosPersonales = false;
        
        for (int i = 0; i < camposAbiertos.size(); i++) {
        	CamposAbiertosLayoutInterface campo = camposAbiertos.get(i);
        	
            String texto = campo.getValue();
            int tipoPregunta = campo.getPreguntaAbierta().getTipoPregunta();
            String html = campo.getPreguntaAbierta().getHtml();
            Log.i("ENCUESTA", "tipoPregunta: " + tipoPregunta);
            Log.i("ENCUESTA", "html: " + html);
            Log.i("ENCUESTA", "valor: " + texto);
            
            if(tipoPregunta == 4) { 
                // Una lista sin opción elegida no cuenta como dato personal
                if (texto != null && (texto.startsWith("Seleccione") || texto.startsWith("Selecione") || texto.startsWith("Select"))) {
                }
                else if (texto != null && !texto.equals("")) {
                    hayDatosPersonales = true;
                    break;
                }
            }
            else if (texto != null && !texto.equals("")) {
            	hayDatosPersonales = true;
                break;
            }
        }
        Log.w("ENCUESTA", "hayDatosPersonales: " + hayDatosPersonales);
        if(hayDatosPersonales) {
        	mostrarTerminosV1();
        }
        return(!hayDatosPersonales);
    }

    private void mostrarTerminosV1() {

        Log.w("ENCUESTA", "mostrarTerminosV1()");
        // Set before the dialog opens, so avanzar's farewell check does not ask again.
        seMostroTerminosV1  = true;
        EncuestaDTO encuesta = sesion.getEncuestaActual();
        // 3 marks terms as shown but unanswered. The buttons overwrite it with 1 for accept or 2
        // for decline, and either choice advances one view, or on the farewell saves the answer.
        respuestaActual.setTerminos(3);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.tituloMensajeTerminos));
        View view = LayoutInflater.from(this).inflate(R.layout.dialogo_terminos, null);

        // The dialog has its own window, which dispatchTouchEvent never sees, so touches on its
        // content mark activity here.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.w("CLICK", "Click en layout TYC");
                hayMovimiento = true;
                return false;
            }
        });

        TextView tvTerminos = view.findViewById(R.id.lblTerminos);
        // Carriage returns become line separators before the HTML is parsed.
        tvTerminos.setText(Html.fromHtml(encuesta.getTerminos().replaceAll("\r", System.getProperty("line.separator"))));

        builder.setView(view);

        builder.setPositiveButton(getString(R.string.aceptoTerminos), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                respuestaActual.setTerminos(1);
                if (esUltimoLayout) terminarRespuesta(encuesta); else avanzar(1);
            }
        });

        builder.setNegativeButton(getString(R.string.noAceptoTerminos), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                respuestaActual.setTerminos(2);
                if (esUltimoLayout) terminarRespuesta(encuesta); else avanzar(1);
            }
        });

        _dialogTerminos = builder.create();
        _dialogTerminos.show();
        // getButton returns the buttons only after show, so they are styled afterwards. Cancelling
        // with back or a tap outside leaves terminos at 3 and does not advance.
        Button negativeButton = _dialogTerminos.getButton(AlertDialog.BUTTON_NEGATIVE); 
        Button positiveButton = _dialogTerminos.getButton(AlertDialog.BUTTON_POSITIVE);
        if (negativeButton != null) {
            negativeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.no_acepto));
            negativeButton.setTextColor(getResources().getColor(android.R.color.white));
        }
        if (positiveButton != null) {
            positiveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.acepto));
            positiveButton.setTextColor(getResources().getColor(android.R.color.black));
        }
    }


    private void validaTextosDespedida() {
        // Picks the first text that applies: the complaint text, the suggestion text, the negative
        // text for an NPS of at most 6 with a comment, the neutral text for at most 8 with a
        // comment, the survey's general text, and finally the resource default. Example: an NPS of
        // 5 with a comment and no negative text gets the neutral text, since 5 is at most 8. An
        // exception, as with a null answer, shows a fixed thank-you.
        EncuestaDTO encuesta = ((Session) this.getApplication()).getEncuestaActual();
        TextView lblDespedida = (TextView) findViewById(R.id.despedidaTxt);
        String despedida = "";
        try {
            if (encuesta.getDespedidaReclamo() != null && encuesta.getDespedidaReclamo().length() > 0 && respuestaActual.getTipoComentario() == Constantes.opcionReclamo && respuestaActual.getComentario().length() > 0) {
                despedida = encuesta.getDespedidaReclamo();
            } else {
                if (encuesta.getDespedidaSugerencia() != null && encuesta.getDespedidaSugerencia().length() > 0 && respuestaActual.getTipoComentario() == Constantes.opcionSugerencia && respuestaActual.getComentario().length() > 0) {
                    despedida = encuesta.getDespedidaSugerencia();
                } else {
                    if (encuesta.getDespedidaNegativo() != null && encuesta.getDespedidaNegativo().length() > 0 && respuestaActual.getRespuestaNps() != null && respuestaActual.getRespuestaNps().getValor() <= NPS_DETRACTOR && respuestaActual.getRespuestaNps().getComentario() != null && respuestaActual.getRespuestaNps().getComentario().length() > 0) {
                        despedida = encuesta.getDespedidaNegativo();
                    } else {
                        if (encuesta.getDespedidaNeutro() != null && encuesta.getDespedidaNeutro().length() > 0 && respuestaActual.getRespuestaNps() != null && respuestaActual.getRespuestaNps().getValor() <= NPS_NEUTRO && respuestaActual.getRespuestaNps().getComentario() != null && respuestaActual.getRespuestaNps().getComentario().length() > 0) {
                            despedida = encuesta.getDespedidaNeutro();
                        } else {
                            if (encuesta.getDespedida() != null && encuesta.getDespedida().length() > 0) {
                                despedida = encuesta.getDespedida();
                            } else {
                                despedida = getString(R.string.despedidaDefault);
                            }
                        }
                    }
                }


            }
        } catch (Exception e) {
            despedida = "¡Muchas gracias!";
            e.printStackTrace();
        }
        lblDespedida.setText(Html.fromHtml(despedida));

        // Actualiza la variable global
        textoDespedidaGlobal = despedida;
    }

    public void GuardaDatosTempSeleccionMultiple(Context context, int idPregunta, LinearLayout paginaDcItems, LinearLayout paginaDcOtro, boolean[] seleccion, boolean isText, boolean isLoyal, OnPressKeyListener onPressKeyListener) {
        // Builds the DC multiple-choice value from the 15 item images, whose descriptions read
        // "label:id". The ids of selected items are joined with colons, and a selected "Otro" also
        // yields its id. Example: "Precio:12" and "Otro:15" selected give "12:15", with Otro id
        // 15. When isText is false the value is only stored; when true the survey moves on. Needs
        // respuestaActual with a DC answer, which ClickCaritaDC creates.
        String valorTemp = "";
        String txtEtiqueta = "";
        boolean selectOtro = false;
        int valorOtro = 0;
        for (int i = 0; i < 15; i++) {
            switch (i)
            {
                // A missing view or description leaves txtEtiqueta as it was; a slot's label only
                // matters when that slot is selected.
                case 0: try{ txtEtiqueta = paginaDcItems.findViewById(R.id.image1).getContentDescription().toString();}catch (Exception e){ } break;
                case 1: try{ txtEtiqueta = paginaDcItems.findViewById(R.id.image2).getContentDescription().toString();}catch (Exception e){ } break;
                case 2: try{ txtEtiqueta = paginaDcItems.findViewById(R.id.image3).getContentDescription().toString();}catch (Exception e){ } break;
                case 3: try{ txtEtiqueta = paginaDcItems.findViewById(R.id.image4).getContentDescription().toString();}catch (Exception e){ } break;
                case 4: try{ txtEtiqueta = paginaDcItems.findViewById(R.id.image5).getContentDescription().toString();}catch (Exception e){ } break;
                case 5: try{ txtEtiqueta = paginaDcItems.findViewById(R.id.image6).getContentDescription().toString();}catch (Exception e){ } break;
                case 6: try{ txtEtiqueta = paginaDcItems.findViewById(R.id.image7).getContentDescription().toString();}catch (Exception e){ } break;
                case 7: try{ txtEtiqueta = paginaDcItems.findViewById(R.id.image8).getContentDescription().toString();}catch (Exception e){ } break;
                case 8: try{ txtEtiqueta = paginaDcItems.findViewById(R.id.image9).getContentDescription().toString();}catch (Exception e){ } break;
                case 9: try{ txtEtiqueta = paginaDcItems.findViewById(R.id.image10).getContentDescription().toString();}catch (Exception e){ } break;
                case 10: try{ txtEtiqueta = paginaDcItems.findViewById(R.id.image11).getContentDescription().toString();}catch (Exception e){ } break;
                case 11: try{ txtEtiqueta = paginaDcItems.findViewById(R.id.image12).getContentDescription().toString();}catch (Exception e){ } break;
                case 12: try{ txtEtiqueta = paginaDcItems.findViewById(R.id.image13).getContentDescription().toString();}catch (Exception e){ } break;
                case 13: try{ txtEtiqueta = paginaDcItems.findViewById(R.id.image14).getContentDescription().toString();}catch (Exception e){ } break;
                case 14: try{ txtEtiqueta = paginaDcItems.findViewById(R.id.image15).getContentDescription().toString();}catch (Exception e){ } break;
            }
            if(seleccion[i]){
                // La descripción tiene la forma "etiqueta:valor"
                String[] arrayEtiquetas = txtEtiqueta.split(":");
                txtEtiqueta = arrayEtiquetas[0];
                String txtIdPregunta = arrayEtiquetas[1];
                valorTemp = valorTemp + ":" + txtIdPregunta;
                if ("Otro".equalsIgnoreCase(txtEtiqueta)) {
                    valorOtro = Integer.parseInt(txtIdPregunta);
                    selectOtro = true;
                }
            }
        }
        // Removes the leading colon.
        valorTemp = (valorTemp.length() > 0)?valorTemp.substring(1):valorTemp;

        // insertar los datos temporales de la encuesta.
        respuestaActual.getRespuestaDc().setValor(valorTemp);
        respuestaActual.getRespuestaDc().setComentario("");
        if(isText) {
            LinearLayout linearLogo = encuestaFrameLayout.findViewById(R.id.linearLogo);

            if (selectOtro) {
                EncuestaDTO encuestaActual = ((Session) context.getApplicationContext()).getEncuestaActual();
                String preguntaOtro = null;
                // idPregunta is the DC face 0, 1 or 2, which picks the Otro question text.
                switch (idPregunta) {
                    case 0: preguntaOtro = encuestaActual.getPreguntaOtroDetractorDc(); break;
                    case 1: preguntaOtro = encuestaActual.getPreguntaOtroNeutroDc();	 break;
                    case 2: preguntaOtro = encuestaActual.getPreguntaOtroPromotorDc();  break;
                }
                ((TextView) paginaDcOtro.findViewById(R.id.dcTextViewOtro)).setText(Html.fromHtml(preguntaOtro));
                LinearLayout botonesLayout1 = (LinearLayout) paginaDcOtro.findViewById(R.id.botonesLayout1);
                LinearLayout botonesLayout2 = (LinearLayout) paginaDcOtro.findViewById(R.id.botonesLayout2);
                paginaDcOtro.findViewById(R.id.btnComentarForm1).setOnClickListener(new ResponderOtroDC(context, valorOtro, true, paginaDcOtro.findViewById(R.id.txtComentarioDc), true, isLoyal));
                paginaDcOtro.findViewById(R.id.btnComentarForm2).setOnClickListener(new ResponderOtroDC(context, valorOtro, true, paginaDcOtro.findViewById(R.id.txtComentarioDc), true, isLoyal));
                // With NPS first, skipping still goes through ResponderOtroDC without the text, so
                // its position arithmetic runs; otherwise skipping just advances one page.
                if(npsPrimeroActivado)
                {
                    paginaDcOtro.findViewById(R.id.btnOmitirComentarioForm1).setOnClickListener(new ResponderOtroDC(context, valorOtro, true, paginaDcOtro.findViewById(R.id.txtComentarioDc), false, isLoyal));
                    paginaDcOtro.findViewById(R.id.btnOmitirComentarioForm2).setOnClickListener(new ResponderOtroDC(context, valorOtro, true, paginaDcOtro.findViewById(R.id.txtComentarioDc), false, isLoyal));
                }
                else
                {
                    paginaDcOtro.findViewById(R.id.btnOmitirComentarioForm1).setOnClickListener(new AvanzarClickListener(1));
                    paginaDcOtro.findViewById(R.id.btnOmitirComentarioForm2).setOnClickListener(new AvanzarClickListener(1));
                }

                paginaDcOtro.findViewById(R.id.txtComentarioDc).setOnFocusChangeListener(new OnFocusTextComentarioDCListener(context, linearLogo, botonesLayout1, paginaDcOtro.findViewById(R.id.btnComentarForm2), paginaDcOtro.findViewById(R.id.btnOmitirComentarioForm2)));
                ((EditText)paginaDcOtro.findViewById(R.id.txtComentarioDc)).addTextChangedListener(onPressKeyListener);
                // A loyal pass starts from the faces page and goes 2 pages to Otro (4 with NPS
                // first); otherwise the items page is one page before Otro. Without Otro, the move
                // goes past the Otro page.
                avanzar((isLoyal)?((npsPrimeroActivado)? 4:2):1);
            } else {
                linearLogo.setVisibility(View.VISIBLE);
                avanzar( ((npsPrimeroActivado)? 4 : 2) );
            }
        }
    }

    private void configurarTextoFormularioComentario(EncuestaDTO encuestaActual, TextView textViewComentario) {
        // idioma 1 gives the English title, 2 and 4 the Portuguese one, and any other the Spanish
        // one.
        int idioma = encuestaActual.getIdioma();

        if (idioma == 1) textViewComentario.setText(R.string.escribeTuComentario_eng);
        else if (idioma == 2 || idioma == 4) textViewComentario.setText(R.string.escribeTuComentario_pt);
        else textViewComentario.setText(R.string.escribeTuComentario);
    }

    private String crearBuzonesPersonalizados(EncuestaDTO encuestaActual, LinearLayout recomiendasDcOpcionesLayout, TextView textViewComentario) {
        // Adds one image button per survey buzon item, with the item's bitmap as background; a tap
        // stores the item's category and type. A skip button closes the row. Returns the label of
        // the item with type 2, or of the last one if there are several.
        String tipoItemBuzonOtros = "";
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT
        );
        int margenBtnComentarios = (int) getBaseContext().getResources().getDimension(R.dimen.margenBtnComentarios);
        params.setMargins(margenBtnComentarios, margenBtnComentarios, margenBtnComentarios, margenBtnComentarios);
        for (ItemBuzonDTO item : encuestaActual.getItemsBuzon()) {
            BitmapDrawable tipoComentario = new BitmapDrawable(getResources(), item.getBitmap());
            ImageButton botonRecomienda = new ImageButton(this);

            botonRecomienda.setBackground(tipoComentario);
            recomiendasDcOpcionesLayout.addView(botonRecomienda, params);
            botonRecomienda.setLayoutParams(params);

            String nomTipo = obtenerTextoTipoPorIdioma(encuestaActual, item);
            if (item.getIdTipo() == 2) tipoItemBuzonOtros = nomTipo;

            botonRecomienda.setOnClickListener(new ElegirComentarioClickListener(
                    encuestaActual.getIdioma(),
                    item.getCategoria(),
                    item.getIdTipo(),
                    nomTipo,
                    textViewComentario,
                    this
            ));
        }
        agregarBotonOmitir(encuestaActual, recomiendasDcOpcionesLayout, margenBtnComentarios);

        return tipoItemBuzonOtros;
    }

    private String obtenerTextoTipoPorIdioma(EncuestaDTO encuestaActual, ItemBuzonDTO item) {
        // Portuguese labels get "seu" for type 1 or "sua" for other types unless they already
        // start with either, and every label is lowercased. Example: "Sugestão" of type 2 becomes
        // "sua sugestão". A null label gives "".
        int idioma = encuestaActual.getIdioma();
        String nomTipo;

        if (idioma == 1) {
            nomTipo = item.getTipoIngles();
        } else if (idioma == 2 || idioma == 4) {
            nomTipo = item.getTipoPortugues();
            if (nomTipo != null && !nomTipo.isEmpty()) {
                String nomMinus = nomTipo.toLowerCase();
                if (!(nomMinus.startsWith("seu") || nomMinus.startsWith("sua"))) {
                    nomTipo = (item.getIdTipo() == 1) ? "seu " + nomTipo : "sua " + nomTipo;
                }
            }
        } else {
            nomTipo = item.getNomTipo();
        }
        return nomTipo != null ? nomTipo.toLowerCase() : "";
    }

    private void agregarBotonOmitir(EncuestaDTO encuestaActual, LinearLayout recomiendasDcOpcionesLayout, int margenBtnComentarios) {
        ImageButton omitirBtn;
        // The same parameters object is reused, so the second setMargins replaces the first and
        // the skip ends with only the left margin margenBotonOmitirComentario. The button advances
        // 2 pages, past the comment text page.
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(margenBtnComentarios, margenBtnComentarios, margenBtnComentarios, margenBtnComentarios);

        omitirBtn = new ImageButton(this);
        recomiendasDcOpcionesLayout.addView(omitirBtn, params);

        params.setMargins(
                (int) getBaseContext().getResources().getDimension(R.dimen.margenBotonOmitirComentario),
                0, 0, 0);
        omitirBtn.setLayoutParams(params);
        omitirBtn.setOnClickListener(new AvanzarClickListener(2));

        configurarBackgroundBotonOmitir(encuestaActual, omitirBtn);
    }

    private void configurarBackgroundBotonOmitir(EncuestaDTO encuestaActual, ImageButton omitirBtn) {
        // The first match wins: instances in the configured list get their own image, then
        // English, then Portuguese, then icon type 2, then per-instance images for icon type 1. A
        // name looked up at run time may not exist, which yields 0, and the Spanish skip image is
        // used instead.
        int idioma = encuestaActual.getIdioma();
        int tipoIconos = encuestaActual.getTipoIconos();
        int idInstancia = sesion.getUsuario().getIdInstancia();
        boolean esInstanciaPesco = Arrays.asList(Constantes.strInstanciasPesco.split(",")).contains(String.valueOf(idInstancia));

        int resourceId = R.drawable.btn_omitir_es;

        if (esInstanciaPesco) {
            resourceId = R.drawable.btn_omitir_pesco;
        } else if (idioma == 1) {
            resourceId = obtenerRecursoDrawable("btn_omitir_eng");
        } else if (idioma == 2 || idioma == 4) {
            resourceId = obtenerRecursoDrawable("btn_omitir_pt");
        } else if (tipoIconos == 2) {
            resourceId = R.drawable.btn_omitir_es_v2;
        } else if (tipoIconos == 1) {
            if (idInstancia == Constantes.idInstanciaLaFete) {
                resourceId = obtenerRecursoDrawable("btn_omitir_lafete_es");
            } else if (idInstancia == Constantes.idInstanciaCassis) {
                resourceId = obtenerRecursoDrawable("btn_omitir_cassis_es");
            } else if (idInstancia == Constantes.idInstanciaConsalud) {
                resourceId = obtenerRecursoDrawable("btn_omitir_consalud_es");
            }
        }

        // getIdentifier devuelve 0 si el recurso no existe
        omitirBtn.setBackgroundResource(resourceId != 0 ? resourceId : R.drawable.btn_omitir_es);
    }

    private int obtenerRecursoDrawable(String nombreRecurso) {
        // getIdentifier finds a drawable by name at run time and returns 0 when none exists.
        return getResources().getIdentifier(nombreRecurso, "drawable", getPackageName());
    }

    void onTerminosCheckbox1Changed(final TextView textViewChkBox1, final EncuestaDTO encuestaActual, final Session sesion, final TextView textViewChkBox2, final CheckBox chkBox2, CompoundButton compoundButton, boolean isChecked) {
        // Mirrors checkbox 1 into its hidden field as "1" or "0" and into the answer. An empty
        // hidden field means unanswered, so answering term 1 while term 2 is optional and
        // unanswered records term 2 as 0 and unchecks it. onTerminosCheckbox2Changed is the mirror
        // image.
        textViewChkBox1.setText(String.valueOf(isChecked ? 1 : 0));
        if (respuestaActual == null) respuestaActual = new RespuestaDTO();

        respuestaActual.setTerminosV2idCheckbox1(encuestaActual.getTerminosV2Id1());
        respuestaActual.setTerminosV2valor1(isChecked ? 1 : 0);

        if (sesion.getEncuestaActual().getTerminosV2Texto2() != null && sesion.getEncuestaActual().getTerminosV2Texto2().length() > 0 && sesion.getEncuestaActual().getTerminosV2Obligatorio2() == 0 && textViewChkBox2.length() == 0) {
            chkBox2.setChecked(false);
            textViewChkBox2.setText(String.valueOf(0));
            respuestaActual.setTerminosV2idCheckbox2(sesion.getEncuestaActual().getTerminosV2Id2());
            respuestaActual.setTerminosV2valor2(0);
        }
    }

    void onTerminosCheckbox2Changed(final TextView textViewChkBox2, final EncuestaDTO encuestaActual, Session sesion, final TextView textViewChkBox1, final CheckBox chkBox1, CompoundButton compoundButton, boolean isChecked) {
        textViewChkBox2.setText(String.valueOf(isChecked ? 1 : 0));
        if (respuestaActual == null) respuestaActual = new RespuestaDTO();

        respuestaActual.setTerminosV2idCheckbox2(encuestaActual.getTerminosV2Id2());
        respuestaActual.setTerminosV2valor2(isChecked ? 1 : 0);

        if (sesion.getEncuestaActual().getTerminosV2Texto1() != null && sesion.getEncuestaActual().getTerminosV2Texto1().length() > 0 && sesion.getEncuestaActual().getTerminosV2Obligatorio1() == 0 && textViewChkBox1.length() == 0 ) {
            chkBox1.setChecked(false);
            textViewChkBox1.setText(String.valueOf(0));
            respuestaActual.setTerminosV2idCheckbox1(sesion.getEncuestaActual().getTerminosV2Id1());
            respuestaActual.setTerminosV2valor1(0);
        }
    }

    private void configurarTerminos(TextView textViewTerminos, String textoTerm, int pObligatorio, int linkStartIndex, int linkEndIndex, final String url) {
        // Hides the term when its text is empty. A mandatory term gets " *" appended, and the link
        // bounds are checked against the text without the star, so the star never falls inside the
        // link. Example: "Acepto la política" with bounds 10 and 18 links "política". A tap on the
        // link downloads and shows the PDF at url and locks the app.
        if (textoTerm.length() == 0) {
            textViewTerminos.setVisibility(View.GONE);
            return;
        }

        String texto = textoTerm;
        if (pObligatorio == 1) texto += " *";

        SpannableString spannableString = new SpannableString(texto);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Lógica para descargar y mostrar el modal con el PDF
                mostrarPdfModalAsync(url);
                bloquearApp();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);  // Subrayar el texto del enlace.
            }
        };

        // The span is set only when its bounds fit the text.
        if (linkStartIndex >= 0 && linkEndIndex <= textoTerm.length()) {
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text typed at either edge does not extend
            // the link.
            spannableString.setSpan(clickableSpan, linkStartIndex, linkEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textViewTerminos.setText(spannableString);
        textViewTerminos.setMovementMethod(LinkMovementMethod.getInstance());
        textViewTerminos.setVisibility(View.VISIBLE);
    }

    private void mostrarPdfModalAsync(final String url) {
        // Downloads on a plain thread so the network never runs on the UI thread, then shows the
        // dialog back on the UI thread under the tag "PdfRendererDialog", the tag reiniciaEncuesta
        // looks for. An IOException shows a toast instead.
        new Thread(() -> {
            try {
                File file = PdfRendererDialogFragment.downloadPdf(Encuesta.this, url);

                runOnUiThread(() -> {
                    PdfRendererDialogFragment modal = PdfRendererDialogFragment.newInstance(file.getAbsolutePath());
                    modal.setTargetFragment(null, 0);
                    modal.show(getSupportFragmentManager(), "PdfRendererDialog");
                });
            } catch (IOException e) {
                Log.e("PDF_ERROR", "Fallo la descarga del PDF o error de IO.", e);

                runOnUiThread(() -> Toast.makeText(Encuesta.this, "No se pudo descargar el PDF.", Toast.LENGTH_LONG).show());
            }
        }).start();
    }

    private void finalizar() {
        // Saves any pending answer, drops the pending restart and animation callbacks, releases
        // the wake lock and finishes. Callers that move to another screen start it before calling.
        guardaRespuestaActual();
        handler.removeCallbacks(reiniciaEncuestaRunnable);
        handler.removeCallbacks(animacionFallbackRunnable);
        esEnMovimiento = false;
        timestampInicioAnimacion = 0L;

        if (wakelock.isHeld()) {
            wakelock.release();
        }
        finish();
    }

    private void animar(View nuevaEncuesta, boolean isAdelante) {
        // Slides the view horizontally by its own width in 500 ms: entering from the right (1 to
        // 0) or leaving to the left (0 to -1). Both animations of a move carry the listener, so
        // whichever ends first clears esEnMovimiento.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animation;

        if (isAdelante) {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
        } else {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
        }

        animation.setDuration(500L);
        animation.setAnimationListener(new AnimacionEncuestaListener());
        animationSet.addAnimation(animation);
        nuevaEncuesta.startAnimation(animation);
    }

    private void animarContrario(View vieja, boolean isAdelante) {
        // Mirror of animar for backward moves: entering from the left (-1 to 0), or leaving to the
        // right (0 to 1).
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animation;

        if (isAdelante) {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
        } else {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
        }

        animation.setDuration(500L);
        animation.setAnimationListener(new AnimacionEncuestaListener());
        animationSet.addAnimation(animation);
        vieja.startAnimation(animation);
    }

    class AnimacionEncuestaListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // Any earlier fallback is removed before posting, so only one is pending; its one
            // second is below avanzar's 2-second guard.
            handler.removeCallbacks(animacionFallbackRunnable);
            handler.postDelayed(animacionFallbackRunnable, 1000L);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            handler.removeCallbacks(animacionFallbackRunnable);
            esEnMovimiento = false;
            timestampInicioAnimacion = 0L;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // no hace nada
        }
    }

    private String crearBotonesEstandarDinamicos(EncuestaDTO encuesta, LinearLayout layoutContenedorBotones, TextView numComentario) {

        // Builds compliment, suggestion and complaint buttons, each with category and type set to
        // its Constantes option, plus a skip button that advances 2 pages past the comment text.
        // Drawable names come from the language: "btn_felicitaciones_eng_v2" in English, "_pt" in
        // Portuguese (idioma 2 or 4), and "_es" otherwise. A missing drawable yields id 0, which
        // leaves the button without a background. Returns the suggestion label.
        final int idioma = encuesta.getIdioma();
        obtenerSufijoIdioma(idioma);

        //Manejo de idiomas para los textos y las imagenes
        String textoOpcionFelicitacion;
        String strOmitir;
        String strSugerencia;
        String strReclamo;
        String sufijoRecurso;
        if (idioma == 1) {
            textoOpcionFelicitacion = getString(R.string.felicitacion_eng);
            sufijoRecurso = "eng_v2";
            strOmitir = "btn_omitir_eng";
            strSugerencia = getString(R.string.sugerencia_eng);
            strReclamo = getString(R.string.reclamo_eng);
        } else if (idioma == 2 || idioma == 4) {
            textoOpcionFelicitacion = getString(R.string.felicitacion_pt);
            sufijoRecurso = "pt";
            strOmitir = "btn_omitir_pt";
            strSugerencia = getString(R.string.sugerencia_pt);
            strReclamo = getString(R.string.reclamo_pt);
        } else {
            textoOpcionFelicitacion = getString(R.string.felicitacion);
            sufijoRecurso = "es";
            strOmitir = "btn_omitir_es";
            strSugerencia = getString(R.string.sugerencia);
            strReclamo = getString(R.string.reclamo);
        }

        //Creamos los parametros de layout para estos botones
        TableRow.LayoutParams lpButton = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

        int margenBtnComentarios = (int) getBaseContext().getResources().getDimension(R.dimen.margenBtnComentarios);
        lpButton.setMargins(margenBtnComentarios, margenBtnComentarios, margenBtnComentarios, margenBtnComentarios);

        Button felicitacionBtn = new Button(this);
        felicitacionBtn.setLayoutParams(lpButton);
        felicitacionBtn.setBackgroundResource(obtenerRecursoDrawable("btn_felicitaciones_" + sufijoRecurso));
        felicitacionBtn.setOnClickListener(new ElegirComentarioClickListener(encuesta.getIdioma(), Constantes.opcionFelicitacion, Constantes.opcionFelicitacion, textoOpcionFelicitacion, numComentario, this));
        layoutContenedorBotones.addView(felicitacionBtn);

        Button sugerenciaBtn = new Button(this);
        sugerenciaBtn.setLayoutParams(lpButton);
        sugerenciaBtn.setBackgroundResource(obtenerRecursoDrawable("btn_sugerencia_" + sufijoRecurso));
        sugerenciaBtn.setOnClickListener(new ElegirComentarioClickListener(encuesta.getIdioma(), Constantes.opcionSugerencia, Constantes.opcionSugerencia, strSugerencia, numComentario, this));
        layoutContenedorBotones.addView(sugerenciaBtn);

        Button reclamoBtn = new Button(this);
        reclamoBtn.setLayoutParams(lpButton);
        reclamoBtn.setBackgroundResource(obtenerRecursoDrawable("btn_reclamo_" + sufijoRecurso));
        reclamoBtn.setOnClickListener(new ElegirComentarioClickListener(encuesta.getIdioma(), Constantes.opcionReclamo, Constantes.opcionReclamo, strReclamo, numComentario, this));
        layoutContenedorBotones.addView(reclamoBtn);

        TableRow.LayoutParams lpButton2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        lpButton2.setMargins((int) getBaseContext().getResources().getDimension(R.dimen.margenBotonOmitirComentario), margenBtnComentarios, margenBtnComentarios, margenBtnComentarios);

        Button omitirBtn = new Button(this);
        omitirBtn.setLayoutParams(lpButton2);
        omitirBtn.setBackgroundResource(obtenerRecursoDrawable(strOmitir));
        omitirBtn.setOnClickListener(new AvanzarClickListener(2));
        layoutContenedorBotones.addView(omitirBtn);

        return strSugerencia;

    }

    //Si se logra descargar la imagen y guardar en el dispositivo retorna el nombre del archivo para poder visualizarlo
    //de lo contrario devuelve null
    private String downloadImage(String rutaImagen, String nombreArchivoFinal){

        Log.i("imgLayout",rutaImagen);

        isCargoImagen = false;
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {

            URL url = new URL(rutaImagen);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Only the connect timeout is set, from timeoutConection seconds.
            connection.setConnectTimeout(Constantes.timeoutConection * 1000);

            //Directorio interno de archivos de la app
            File sdCard = getFilesDir();
            File fileTemporal = new File(sdCard, nombreArchivoFinal + ".tmp");
            File fileOriginal = new File(sdCard, nombreArchivoFinal);

            Log.i("queop almacenar en", fileOriginal.getAbsolutePath());

            connection.connect();

            // The cached copy is named after the Last-Modified header, e.g.
            // logo.png.1700000000000. HttpURLConnection reports 0 when the header is missing; such
            // responses carry no version, so they are always downloaded.
            Log.i("Version File", String.valueOf(connection.getLastModified()));
            //consultamos si tenemos ya esta version
            File fileVersion = new File(sdCard, nombreArchivoFinal + "." + connection.getLastModified());

            //Si existe no descargamos el archivo solamente lo copiamos al nombre original para verlo.
            if (connection.getLastModified() != 0 && fileVersion.exists()) {

                // The cached version is copied to the working name; the old working file is
                // deleted first.
                if (fileOriginal.exists()) {
                    //borramos el archivo original
                    fileOriginal.delete();
                }
                //copiamos el archivo con la versión al nombre original
                FileUtils.copy(fileVersion, fileOriginal);


                Log.i("Descargando", "No descargara porque existe esta version del archivo");
            } else {

                Log.i("Descargando", rutaImagen);

                // An error HTTP status makes getInputStream throw, and the catch turns that into a
                // null result.
                input = connection.getInputStream();

                // Writing to a temporary file first means the working file is only replaced once
                // the whole body has arrived.
                output = new FileOutputStream(fileTemporal);

                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);
                }

                Log.i("Fin descarga", rutaImagen);

                //Borramos el archivo que habia
                fileOriginal.delete();

                //Renombramos el temporal
                fileTemporal.renameTo(fileOriginal); //renombra temporal a original
                //copiamos el archivo conservando una version
                FileUtils.copy(fileOriginal, fileVersion);
            }

            // isCargoImagen is true after success and after failure, so cargarImagenBienvenida
            // always runs and falls back to the bundled image when no file exists.
            isCargoImagen = true;
            return nombreArchivoFinal;

        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        } finally {
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
        isCargoImagen = true;
        return null;
    }
    /**
     * Downloads the image welcome for this screen off the main thread, then loads it on the UI
     * thread. The file name is built from the screen diagonal exactly as in
     * cargarImagenBienvenida, "<id>_<inches>.png", and fetched from dirImgBienvenida. Other
     * welcome types do nothing.
     */
    private class PreparaEncuestaAsyncTask extends AsyncTask<Void, Void, String> {

        private Context context;
        private EncuestaDTO encuesta;

        public PreparaEncuestaAsyncTask(Context context) {
            this.context = context;
            this.encuesta = ((Session) context.getApplicationContext()).getEncuestaActual();
        }

        @Override
        protected String doInBackground(Void... params) {

            //Se descargan los background de bienvenida
            if(encuesta.isBienvenida()){

                //Solo con tipo de bienvenida 2 se descarga la imagen
                if(encuesta.getTipoBienvenida()==2){

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    int widthPx = metrics.widthPixels;
                    int heightPx = metrics.heightPixels;

                    float wi = (float) widthPx / (float) metrics.densityDpi;
                    float hi = (float) heightPx / (float) metrics.densityDpi;
                    double screenDiagonal = Math.round(Math.sqrt(wi * wi + hi * hi));


                    String ruta = Constantes.dirImgBienvenida+encuesta.getIdEncuesta()+"_"+(int) screenDiagonal+".png";
                    String destino = encuesta.getIdEncuesta()+"_"+(int) screenDiagonal+".png";
                    downloadImage(ruta,destino);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String destino) {

            //Se descargan los background de bienvenida
            if(encuesta.isBienvenida()) {

                //Solo con tipo de bienvenida 2 se descarga la imagen
                if (encuesta.getTipoBienvenida() == 2) {
                    cargarImagenBienvenida();
                }
            }

        }
    }

    private void startActualizacion(){

        // Leaves for ActualizaApp after releasing the wake lock, ignoring any error; unlike
        // finalizar, it does not save a pending answer.
        Intent intent = new Intent(this, ActualizaApp.class);

        try{
            wakelock.release();
        }catch (Exception ignored){}

        startActivity(intent);
        finish();

    }

    private void postActualizaEncuesta(){
        // Marks the download step as done and tries to finish; finalizarActivity acts only when
        // the restart step is done too.
        this.terminoDescargaEncuesta = true;
        finalizarActivity();
    }

    private void postActualizaDatos(){
        // Same as postActualizaEncuesta for the data step, which finalizarActivity does not check.
        this.terminoActualizaDatos = true;
        finalizarActivity();
    }

    private void finalizarActivity(){

        //Solo cuando termino de reiniciarse la encuesta y de descargarse
        //podremos terminar este activity.
        if(terminoReiniciarEncuesta && terminoDescargaEncuesta){

            permitePausarApp = true;

            finalizar();

        }

    }

    private void abreUrlRedireccion(String url, String token){
        // Opens the redirect in WebviewActivity with url and token extras. The caller has already
        // scheduled the restart that saves the answer.
        Log.w("REDIR","Vamos a abrir URL "+url);

        //abrir un visor con la url para el respondente
        permitePausarApp = true;
        Intent webviewIntent = new Intent(this, WebviewActivity.class);
        webviewIntent.putExtra("url",url);
        webviewIntent.putExtra("token",token);
        startActivity(webviewIntent);
    }


    /**
     * Advances cantidad pages after showing the logo and hiding the keyboard. With a control above
     * 0 and NPS first, it sets controlNpsPrimeroAvance and moves actual to actualAux before the
     * jump. An actualAux above 0 resets the DC value to "-1", which needs a DC answer present.
     * Example: the DC skip with NPS first sets actual to getMaximo() + 1 (+1 with welcome) and
     * advances 4.
     */
    class AvanzarClickListener implements View.OnClickListener{

        private int cantidad;
        private int actualAux = 0;
        private int control;

        public AvanzarClickListener(int cantidad){
            this.cantidad = cantidad;
        }

        public AvanzarClickListener(int cantidad, int control){
            this.cantidad = cantidad;
            this.control = control;
        }

        public AvanzarClickListener(int cantidad, int actualAux, int control){
            this.cantidad = cantidad;
            this.actualAux = actualAux;
            this.control = control;
        }

        public void onClick(View v) {

            hayMovimiento = true;

            LinearLayout linearLogo = encuestaFrameLayout.findViewById(R.id.linearLogo);
            linearLogo.setVisibility(View.VISIBLE);

            if (control > 0 && npsPrimeroActivado) {
                controlNpsPrimeroAvance = control;
                actual = actualAux;
            }

            if(actualAux>0){
                //Borramos valor que estuviera para esta respuesta
                respuestaActual.getRespuestaDc().setValor("-1");
            }

            ocultarTeclado();

            avanzar(cantidad);
        }
    }

    private String obtenerSufijoIdioma(int idioma){
        // idioma 1 gives "eng", 2 and 4 give "pt", and any other gives "es".
        String result;
        switch (idioma){
            case 1: //ingles
                result = "eng";
                break;
            case 2: //portugues
                result = "pt";
                break;
            case 4:
                result = "pt";
                break;
            default: //espanol
                result = "es";
        }
        return result;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without items keeps the action bar menu empty; the options live in the
        // popup and the numbered panel.
        return true;
    }

    /**
     * The constructor hides the system UI once, when the field is built. Focus changes then call
     * the field's setNormal, whether the field gains or loses focus.
     */
    class OnFocusCamposAbiertosListener implements View.OnFocusChangeListener {

        private CamposAbiertosLayoutInterface campo;

        public OnFocusCamposAbiertosListener(CamposAbiertosLayoutInterface campo) {

            Log.w("FOCUS", "Foco en campo abierto, a ocultar UI");

            hideSystemUI();

            this.campo = campo;
        }


        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            campo.setNormal();
        }
    }

    /**
     * Only the first tap acts: the image slides out to the left, the survey frame slides in from
     * the right, and avanzar moves flag pages.
     */
    class OcultarImgBienvenidaClickListener implements View.OnClickListener {

        private FrameLayout frameImg;
        private int flag;

        public OcultarImgBienvenidaClickListener(FrameLayout frameImg, int flag) {
            this.frameImg = frameImg;
            this.flag = flag;
        }

        @Override
        public void onClick(View v) {

            if(!isSeleccionaBienvenida) {

                isSeleccionaBienvenida = true;
                hayMovimiento = true;

                animar(frameImg, false);
                animar(encuestaFrameLayout, true);

                avanzar(flag);
            }
        }
    }

    /**
     * Choosing a list item counts as activity.
     */
    class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            hayMovimiento = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {}
    }

    /**
     * Closes a dialog fragment when run by the handler; ocultarFragmentoDialogo does not catch
     * errors.
     */
    class CerrarFragment implements Runnable {

        private DialogFragment dialog;

        public CerrarFragment(DialogFragment dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            ocultarFragmentoDialogo(dialog);
        }
    }

    /**
     * Vote listeners post this 200 ms later, so the selection border shows before the page moves.
     */
    class VotaCaritaRunnable implements Runnable {

        private int cantidad;

        public VotaCaritaRunnable(int cantidad) {
            this.cantidad = cantidad;
        }

        @Override
        public void run() {
            avanzar(cantidad);
        }
    }

    /**
     * Validates the initial fields on the text welcome and, when all pass, stores their non-blank
     * values and advances. The restart timer is first reset to a full 30 seconds. The first pass
     * flags empty fields and the second invalid ones, and the first message found is shown. Both
     * passes always run, so every wrong field is marked. A failure shows an error dialog that
     * closes after 5 seconds.
     */
    class AvanzarBienvenidaCampoInicial implements View.OnClickListener {

        private ArrayList<CamposAbiertosLayoutInterface> camposView;

        public AvanzarBienvenidaCampoInicial(ArrayList<CamposAbiertosLayoutInterface> camposView) {
            this.camposView = camposView;
        }

        @Override
        public void onClick(View v) {

            handler.removeCallbacks(reiniciaEncuestaRunnable);
            handler.postDelayed(reiniciaEncuestaRunnable, timeOutNormal);

            String nombreCampo = "";
            String mensajeAlerta = "";
            boolean camposValidos = true;
            for (CamposAbiertosLayoutInterface campoAbierto : camposAbiertos) {
                if (campoAbierto.getPreguntaAbierta().isCampoInicial()) {
                    if (!campoAbierto.isNotEmpty()) {
                        campoAbierto.setErroneo();
                        if (mensajeAlerta.length() == 0) {
                            Object[] objects = {campoAbierto.getPreguntaAbierta().getPregunta()};

                            // idioma 0 is Spanish, 1 English and 2 Portuguese; any other falls
                            // back to Spanish.
                            switch (sesion.getEncuestaActual().getIdioma()) {
                                case 0:  //Español
                                    mensajeAlerta = String.format(getString(R.string.campoAbiertoVacio_es), objects);
                                    break;

                                case 1: //Inglés
                                    mensajeAlerta = String.format(getString(R.string.campoAbiertoVacio_eng), objects);
                                    break;

                                case 2: //Portugués
                                    mensajeAlerta = String.format(getString(R.string.campoAbiertoVacio_pt), objects);
                                    break;

                                default:
                                    mensajeAlerta = String.format(getString(R.string.campoAbiertoVacio_es), objects);
                                    break;
                            }
                        }
                        camposValidos = false;
                    }
                }
            }

            for (int i = 0; i < camposView.size(); i++) {
                CamposAbiertosLayoutInterface campoAbierto = camposView.get(i);
                if (campoAbierto.getPreguntaAbierta().isCampoInicial()) {
                    if (!campoAbierto.isValido()) {
                        campoAbierto.setErroneo();
                        if (nombreCampo.length() == 0) {
                            nombreCampo = campoAbierto.getPreguntaAbierta().getPregunta();
                        }

                        if (mensajeAlerta.length() == 0) {
                            String pregunta = campoAbierto.getPreguntaAbierta().getPregunta();
                            switch (sesion.getEncuestaActual().getIdioma()) {
                                case 0:
                                    mensajeAlerta = String.format(getString(R.string.campoAbiertoMalFormado_es), nombreCampo);
                                    break;

                                case 1:
                                    mensajeAlerta = String.format(getString(R.string.campoAbiertoMalFormado_eng), nombreCampo);
                                    break;

                                case 2:
                                    mensajeAlerta = String.format(getString(R.string.campoAbiertoMalFormado_pt), nombreCampo);
                                    break;

                                default:
                                    mensajeAlerta = String.format(getString(R.string.campoAbiertoMalFormado_es), nombreCampo);
                                    break;
                            }
                        }
                        camposValidos = false;
                    }
                }
            }

            if (camposValidos) {
                for (CamposAbiertosLayoutInterface campoAbierto : camposAbiertos) {
                    if (campoAbierto.getPreguntaAbierta().isCampoInicial()) {
                        if (!("").equals(campoAbierto.getValue())) {
                            if (respuestaActual == null) {
                                respuestaActual = new RespuestaDTO();
                            }
                            RespuestaPreguntaAbiertaDTO respuestaPreguntaAbierta = new RespuestaPreguntaAbiertaDTO();
                            respuestaPreguntaAbierta.setIdPregunta(campoAbierto.getPreguntaAbierta().getIdPregunta());
                            respuestaPreguntaAbierta.setRespuesta(campoAbierto.getValue());
                            // Values that are only whitespace are not stored.
                            if (!("").equals(respuestaPreguntaAbierta.getRespuesta().trim())) {
                                respuestaActual.getrPreguntasAbiertas().add(respuestaPreguntaAbierta);
                            }
                        }
                    }
                }
                avanzar(1);
            } else {
                FragmentManager fm = getFragmentManager();
                ErrorCamposDialogFragment ecDialogFragment = new ErrorCamposDialogFragment();
                ecDialogFragment.setMensaje(mensajeAlerta);
                ecDialogFragment.setTitulo(getString(R.string.error));
                ecDialogFragment.show(fm, "tagErrorCampo");
                CerrarFragment cerrarFragment = new CerrarFragment(ecDialogFragment);
                handler.postDelayed(cerrarFragment, 5000L);
            }
        }
    }

    /**
     * Default three-face vote. It marks the face, records the value for the question, lets the
     * page adapter mark it, and advances one page 200 ms later. An earlier entry for the question
     * is replaced when the list holds one equal to the new entry, otherwise the new entry is
     * appended; this depends on RespuestaPreguntaEncuestaDTO's equals. A background of -1 ("No
     * aplica") records nothing and only advances. With NPS first, the control resets to 0.
     */
    class VotarCaritas implements View.OnClickListener {

        private PreguntaEncuestaDTO pregunta;
        private int opcion;
        private LayoutEncuestaAdapterInterface preguntaEncuestaAdapter;
        private int idBackground;

        public VotarCaritas(PreguntaEncuestaDTO pregunta, int opcion, LayoutEncuestaAdapterInterface preguntaEncuestaAdapter, int idBackground) {
            this.pregunta = pregunta;
            this.opcion = opcion;
            this.preguntaEncuestaAdapter = preguntaEncuestaAdapter;
            this.idBackground = idBackground;
        }

        @Override
        public void onClick(View v) {

            hayMovimiento = true;

            if (respuestaActual == null) {
                respuestaActual = new RespuestaDTO();
            }

            if (idBackground != -1) {
                v.setBackgroundResource(idBackground);
                RespuestaPreguntaEncuestaDTO respuestaPreguntaEncuesta = new RespuestaPreguntaEncuestaDTO();
                respuestaPreguntaEncuesta.setIdPregunta(pregunta.getIdPregunta());
                respuestaPreguntaEncuesta.setRespuesta(opcion);
                preguntaEncuestaAdapter.votar(opcion);

                if (respuestaActual.getrPreguntasEncuestas().contains(respuestaPreguntaEncuesta)) {
                    respuestaActual.getrPreguntasEncuestas().set(respuestaActual.getrPreguntasEncuestas().indexOf(respuestaPreguntaEncuesta), respuestaPreguntaEncuesta);
                } else {
                    respuestaActual.getrPreguntasEncuestas().add(respuestaPreguntaEncuesta);
                }

                if (npsPrimeroActivado) {
                    controlNpsPrimeroAvance = 0;
                }
            }

            handler.postDelayed(new VotaCaritaRunnable(1), 200);
        }
    }

    /**
     * The same flow for the four-face set of type 8, with values 1 to 4.
     */
    class VotarCaritas4Acido implements View.OnClickListener {

        private PreguntaEncuestaDTO pregunta;
        private int opcion;
        private LayoutEncuestaAdapterInterface preguntaEncuestaAdapter;
        private int idBackground;

        public VotarCaritas4Acido(PreguntaEncuestaDTO pregunta, int opcion, LayoutEncuestaAdapterInterface preguntaEncuestaAdapter, int idBackground) {
            this.pregunta = pregunta;
            this.opcion = opcion;
            this.preguntaEncuestaAdapter = preguntaEncuestaAdapter;
            this.idBackground = idBackground;
        }

        @Override
        public void onClick(View v) {

            hayMovimiento = true;

            if (respuestaActual == null) {
                respuestaActual = new RespuestaDTO();
            }

            if (idBackground != -1) {
                v.setBackgroundResource(idBackground);
                RespuestaPreguntaEncuestaDTO respuestaPreguntaEncuesta = new RespuestaPreguntaEncuestaDTO();
                respuestaPreguntaEncuesta.setIdPregunta(pregunta.getIdPregunta());
                respuestaPreguntaEncuesta.setRespuesta(opcion);
                preguntaEncuestaAdapter.votar(opcion);

                if (respuestaActual.getrPreguntasEncuestas().contains(respuestaPreguntaEncuesta)) {
                    respuestaActual.getrPreguntasEncuestas().set(respuestaActual.getrPreguntasEncuestas().indexOf(respuestaPreguntaEncuesta), respuestaPreguntaEncuesta);
                } else {
                    respuestaActual.getrPreguntasEncuestas().add(respuestaPreguntaEncuesta);
                }

                if (npsPrimeroActivado) {
                    controlNpsPrimeroAvance = 0;
                }
            }
            handler.postDelayed(new VotaCaritaRunnable(1), 200);
        }
    }

    /**
     * The same flow for five faces, with values 1 to 5; here the adapter is told before the
     * background changes.
     */
    class VotarCaritas5 implements View.OnClickListener {

        private PreguntaEncuestaDTO pregunta;
        private int opcion;
        private LayoutEncuestaAdapterInterface preguntaEncuestaAdapter5caritasVersion2;
        private int idBackground;

        public VotarCaritas5(PreguntaEncuestaDTO pregunta, int opcion, LayoutEncuestaAdapterInterface preguntaEncuestaAdapter5caritasVersion2, int idBackground) {
            this.pregunta = pregunta;
            this.opcion = opcion;
            this.preguntaEncuestaAdapter5caritasVersion2 = preguntaEncuestaAdapter5caritasVersion2;
            this.idBackground = idBackground;
        }

        @Override
        public void onClick(View v) {

            hayMovimiento = true;

            if (respuestaActual == null) {
                respuestaActual = new RespuestaDTO();
            }

            if (idBackground != -1) {
                RespuestaPreguntaEncuestaDTO respuestaPreguntaEncuesta = new RespuestaPreguntaEncuestaDTO();
                respuestaPreguntaEncuesta.setIdPregunta(pregunta.getIdPregunta());
                respuestaPreguntaEncuesta.setRespuesta(opcion);
                preguntaEncuestaAdapter5caritasVersion2.votar(opcion);

                v.setBackgroundResource(idBackground);

                if (respuestaActual.getrPreguntasEncuestas().contains(respuestaPreguntaEncuesta)) {
                    respuestaActual.getrPreguntasEncuestas().set(respuestaActual.getrPreguntasEncuestas().indexOf(respuestaPreguntaEncuesta), respuestaPreguntaEncuesta);
                } else {
                    respuestaActual.getrPreguntasEncuestas().add(respuestaPreguntaEncuesta);
                }

                if (npsPrimeroActivado) {
                    controlNpsPrimeroAvance = 0;
                }
            }
            handler.postDelayed(new VotaCaritaRunnable(1), 200);
        }
    }

    /**
     * The same flow for five stars, with values 1 to 5.
     */
    class VotarEstrellas5 implements View.OnClickListener {

        private PreguntaEncuestaDTO pregunta;
        private int opcion;
        private LayoutEncuestaAdapterInterface preguntaEncuestaAdapter5estrellas;
        private int idBackground;

        public VotarEstrellas5(PreguntaEncuestaDTO pregunta, int opcion, LayoutEncuestaAdapterInterface preguntaEncuestaAdapter5estrellas, int idBackground) {
            this.pregunta = pregunta;
            this.opcion = opcion;
            this.preguntaEncuestaAdapter5estrellas = preguntaEncuestaAdapter5estrellas;
            this.idBackground = idBackground;
        }

        @Override
        public void onClick(View v) {

            hayMovimiento = true;

            if (respuestaActual == null) {
                respuestaActual = new RespuestaDTO();
            }

            if (idBackground != -1) {
                v.setBackgroundResource(idBackground);
                RespuestaPreguntaEncuestaDTO respuestaPreguntaEncuesta = new RespuestaPreguntaEncuestaDTO();
                respuestaPreguntaEncuesta.setIdPregunta(pregunta.getIdPregunta());
                respuestaPreguntaEncuesta.setRespuesta(opcion);
                preguntaEncuestaAdapter5estrellas.votar(opcion);
                if (respuestaActual.getrPreguntasEncuestas().contains(respuestaPreguntaEncuesta)) {
                    respuestaActual.getrPreguntasEncuestas().set(respuestaActual.getrPreguntasEncuestas().indexOf(respuestaPreguntaEncuesta), respuestaPreguntaEncuesta);
                } else {
                    respuestaActual.getrPreguntasEncuestas().add(respuestaPreguntaEncuesta);
                }

                if (npsPrimeroActivado) {
                    controlNpsPrimeroAvance = 0;
                }
            }
            handler.postDelayed(new VotaCaritaRunnable(1), 200);
        }
    }

    /**
     * The same flow for the seven faces of types 4 and 5, with values 1 to 7.
     */
    class VotarCaritas7 implements View.OnClickListener {

        private PreguntaEncuestaDTO pregunta;
        private int opcion;
        private LayoutEncuestaAdapterInterface preguntaEncuestaAdapter7caritas;
        private int idBackground;

        public VotarCaritas7(PreguntaEncuestaDTO pregunta, int opcion, LayoutEncuestaAdapterInterface preguntaEncuestaAdapter7caritas, int idBackground) {
            this.pregunta = pregunta;
            this.opcion = opcion;
            this.preguntaEncuestaAdapter7caritas = preguntaEncuestaAdapter7caritas;
            this.idBackground = idBackground;
        }

        @Override
        public void onClick(View v) {

            hayMovimiento = true;

            if (respuestaActual == null) {
                respuestaActual = new RespuestaDTO();
            }

            if (idBackground != -1) {
                v.setBackgroundResource(idBackground);
                RespuestaPreguntaEncuestaDTO respuestaPreguntaEncuesta = new RespuestaPreguntaEncuestaDTO();
                respuestaPreguntaEncuesta.setIdPregunta(pregunta.getIdPregunta());
                respuestaPreguntaEncuesta.setRespuesta(opcion);
                preguntaEncuestaAdapter7caritas.votar(opcion);
                if (respuestaActual.getrPreguntasEncuestas().contains(respuestaPreguntaEncuesta)) {
                    respuestaActual.getrPreguntasEncuestas().set(respuestaActual.getrPreguntasEncuestas().indexOf(respuestaPreguntaEncuesta), respuestaPreguntaEncuesta);
                } else {
                    respuestaActual.getrPreguntasEncuestas().add(respuestaPreguntaEncuesta);
                }

                if (npsPrimeroActivado) {
                    controlNpsPrimeroAvance = 0;
                }
            }

            handler.postDelayed(new VotaCaritaRunnable(1), 200);
        }
    }

    /**
     * Handles a DC face. It stores the face's value with the DC value reset to "-1", then after
     * 200 ms fills the next DC pages for that face. Three cases follow: a face question with items
     * shows the items page, no question but an "Otro" question goes straight to Otro, and neither
     * skips the whole DC block.
     */
    class ClickCaritaDC implements View.OnClickListener {

        private Context context;
        private int valor, valorReal;
        private TextView dcTextView;
        private EncuestaDTO encuesta;
        private FrameLayout encuestaFrameLayout;
        private LinearLayout paginaDcItems, paginaDcOtro;

        private int idBackground;

        private ImageView imagen = null;
        private boolean[] estadoImagen = {false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
        private boolean[] estadoImagenAux = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};

        private OnPressKeyListener watcher;

        public ClickCaritaDC(Context context, int valor, int valorReal, TextView dcTextView, EncuestaDTO encuesta, FrameLayout encuestaFrameLayout, LinearLayout paginaDcItems, LinearLayout paginaDcOtro, int idBackground, OnPressKeyListener watcher) {
            this.context = context;
            this.valor = valor;
            this.valorReal = valorReal;
            this.dcTextView = dcTextView;
            this.encuesta = encuesta;
            this.encuestaFrameLayout = encuestaFrameLayout;
            this.paginaDcItems = paginaDcItems;
            this.paginaDcOtro = paginaDcOtro;
            this.idBackground = idBackground;
            this.watcher = watcher;
        }

        @Override
        public void onClick(View view) {
            hayMovimiento = true;
            if (respuestaActual == null) {
                respuestaActual = new RespuestaDTO();
            }
            if (respuestaActual.getRespuestaDc() == null) {
                respuestaActual.setRespuestaDc(new RespuestaDcDTO());
            }
            respuestaActual.getRespuestaDc().setValor("-1");
            respuestaActual.getRespuestaDc().setResp(valor);
            respuestaActual.getRespuestaDc().setRespReal(valorReal);

            if (idBackground != -1) {
                view.setBackgroundResource(idBackground);
            }

            // A Handler created here is bound to the main looper, since the click runs on the UI
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearLayout linLogo = encuestaFrameLayout.findViewById(R.id.linearLogo);
                    linLogo.setVisibility(View.GONE);
                    EncuestaDTO encuestaActual = ((Session) context.getApplicationContext()).getEncuestaActual();
                    String texto = null;
                    String textoOtro = null;
                    if (valor == 0) {
                        texto = encuestaActual.getPreguntaDetractorDc();
                        textoOtro = encuestaActual.getPreguntaOtroDetractorDc();
                    } else if (valor == 1) {
                        texto = encuestaActual.getPreguntaNeutroDc();
                        textoOtro = encuestaActual.getPreguntaOtroNeutroDc();
                    } else if (valor == 2) {
                        texto = encuestaActual.getPreguntaPromotorDc();
                        textoOtro = encuestaActual.getPreguntaOtroPromotorDc();
                    }

                    if (texto.length() > 0) {
                        dcTextView.setText(Html.fromHtml(texto));

                        TextView textViewOtro = paginaDcOtro.findViewById(R.id.dcTextViewOtro);
                        EditText editComentario = paginaDcOtro.findViewById(R.id.txtComentarioDc);
                        // Selector type 2 is multiple choice. Responder appears on the items page
                        // and stores the marked items through ResponderSeleccionMultipleDC, which
                        // shares estadoImagen with the image taps.
                        if (encuestaActual.getTipoSelectorDc() == 2) {
                            Button responder = paginaDcItems.findViewById(R.id.btnComentarForm1);
                            responder.setVisibility(View.VISIBLE);
                            responder.setOnClickListener(new ResponderSeleccionMultipleDC(context, valor, estadoImagen, paginaDcItems, paginaDcOtro, watcher));
                        }
                        Button omitir = paginaDcItems.findViewById(R.id.btnOmitirComentarioForm1);
                        // Skip with NPS first moves actual to getMaximo() + 1 (+1 with welcome)
                        // and goes 4 pages on. Otherwise it goes 2 pages on from the items page,
                        // past Otro. Both listeners clear the DC value when their actualAux is
                        // above 0.
                        if (npsPrimeroActivado) {
                            noRestarMostrar = true;
                            int pos = encuesta.getMaximo() + 1;
                            if (encuesta.isBienvenida()) pos++;
                            omitir.setOnClickListener(new AvanzarClickListener(4, pos, 1));
                        } else {
                            omitir.setOnClickListener(new AvanzarClickListener(2, actual, 0));
                        }

                        int cantidad = 0;
                        for (ItemDobleClickDTO dc : encuesta.getItemsDobleClick()) {
                            if (dc.getTipo() == valor && dc.getImagen() != null) cantidad++;
                        }

                        int conta = 0;
                        boolean pintarOtro = false;
                        // Items of this face fill the slots image1 to image15 in order.
                        for (final ItemDobleClickDTO dc : encuesta.getItemsDobleClick()) {
                            if (dc.getTipo() == valor && dc.getImagen() != null) {
                                conta++;
                                if (conta == 1) imagen = paginaDcItems.findViewById(R.id.image1);
                                else if (conta == 2) imagen = paginaDcItems.findViewById(R.id.image2);
                                else if (conta == 3) imagen = paginaDcItems.findViewById(R.id.image3);
                                else if (conta == 4) imagen = paginaDcItems.findViewById(R.id.image4);
                                else if (conta == 5) imagen = paginaDcItems.findViewById(R.id.image5);
                                else if (conta == 6) imagen = paginaDcItems.findViewById(R.id.image6);
                                else if (conta == 7) imagen = paginaDcItems.findViewById(R.id.image7);
                                else if (conta == 8) imagen = paginaDcItems.findViewById(R.id.image8);
                                else if (conta == 9) imagen = paginaDcItems.findViewById(R.id.image9);
                                else if (conta == 10) imagen = paginaDcItems.findViewById(R.id.image10);
                                else if (conta == 11) imagen = paginaDcItems.findViewById(R.id.image11);
                                else if (conta == 12) imagen = paginaDcItems.findViewById(R.id.image12);
                                else if (conta == 13) imagen = paginaDcItems.findViewById(R.id.image13);
                                else if (conta == 14) imagen = paginaDcItems.findViewById(R.id.image14);
                                else if (conta == 15) imagen = paginaDcItems.findViewById(R.id.image15);

                                // A first item labelled "Otro" starts selected.
                                if (conta == 1 && "Otro".equalsIgnoreCase(dc.getTexto())) {
                                    estadoImagen[conta - 1] = true;
                                    estadoImagenAux[conta - 1] = false;
                                    pintarOtro = true;
                                }

                                imagen.setImageBitmap(dc.getBitmap());
                                imagen.setPadding(5, 5, 5, 5);
                                ((ViewGroup.MarginLayoutParams) imagen.getLayoutParams()).setMargins(5, 5, 5, 5);

                                // Single choice: the description is the label, and
                                // ClickSeleccionSimpleDC handles the tap. Multiple choice: a
                                // rounded frame whose stroke matches its fill, and the description
                                // "label:ie" that GuardaDatosTempSeleccionMultiple splits. Each
                                // tap toggles between the highlight stroke and the plain one and
                                // flips both state arrays.
                                if (encuestaActual.getTipoSelectorDc() == 1) {
                                    imagen.setContentDescription(dc.getTexto());
                                    imagen.setOnClickListener(new ClickSeleccionSimpleDC(context, dc, imagen, textViewOtro, editComentario, paginaDcOtro, watcher));
                                } else {
                                    Drawable drawable = new BitmapDrawable(getResources(), dc.getBitmap());
                                    GradientDrawable gd = new GradientDrawable();
                                    gd.setCornerRadius(7);
                                    gd.setColor(Color.parseColor("#FFFFFF"));
                                    gd.setSize(drawable.getIntrinsicWidth() + 10, drawable.getIntrinsicHeight() + 10);
                                    gd.setStroke(4, Color.parseColor("#FFFFFF"));
                                    imagen.setBackgroundDrawable(gd);
                                    final int posicion = conta - 1;

                                    imagen.setContentDescription(dc.getTexto() + ":" + dc.getIe());
                                    imagen.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View vista) {
                                            hayMovimiento = true;
                                            boolean imagenOtro = false;
                                            if (estadoImagenAux[posicion]) {
                                                gd.setStroke(4, Color.parseColor("#00549D"));
                                                estadoImagen[posicion] = true;
                                                estadoImagenAux[posicion] = false;
                                            } else {
                                                gd.setStroke(4, Color.parseColor("#FFFFFF"));
                                                estadoImagen[posicion] = false;
                                                estadoImagenAux[posicion] = true;
                                            }
                                            vista.setBackgroundDrawable(gd);

                                            if ("Otro".equalsIgnoreCase(dc.getTexto())) {
                                                imagenOtro = true;
                                            }
                                            // Only a tap on "Otro" moves on; other taps only store
                                            // the selection.
                                            GuardaDatosTempSeleccionMultiple(context, dc.getTipo(), paginaDcItems, paginaDcOtro, estadoImagen, imagenOtro, false, watcher);
                                        }
                                    });
                                }
                            }
                        }
                        // Ajuste de espacio de las imagenes con respecto a la cantidad
                        int padYTexto = 15;
                        int padYTabla;
                        int padYLayout = 20;
                        if (cantidad == 1) {
                            padYTabla = 20;
                        } else if (cantidad == 2) {
                            padYTabla = 35;
                            padYTexto = 35;
                        } else if (cantidad == 3) {
                            padYTabla = 80;
                            padYTexto = 50;
                        } else if (cantidad == 4) {
                            padYTabla = 100;
                            padYTexto = 70;
                        } else if (cantidad == 5) {
                            padYTabla = 100;
                            padYTexto = 60;
                        } else if (cantidad >= 6 && cantidad <= 10) {
                            padYTabla = 70;
                            padYTexto = 30;
                        } else {
                            padYTabla = 15;
                            padYLayout = 5;
                        }

                        // Ajuste de espacio entre texto y las cariticas
                        if (texto.length() > 85) {
                            padYLayout = padYLayout - 15;
                            padYTabla = padYTabla - 15;
                            padYTexto = padYTexto - 15;
                        }

                        LinearLayout linearLayout1 = paginaDcItems.findViewById(R.id.linearLayout1);
                        linearLayout1.setPadding(0, padYLayout, 0, 0);
                        TextView textViewDc = paginaDcItems.findViewById(R.id.dcTextView);
                        textViewDc.setPadding(0, 0, 0, padYTexto);
                        TableLayout tableLayout = paginaDcItems.findViewById(R.id.tableDC);
                        tableLayout.setPadding(0, 0, 0, padYTabla);

                        // A single item that is "Otro" goes straight to the Otro page as a loyal
                        // pass. Otherwise, with NPS first, actual is set to getMaximo() (+1 with
                        // welcome) before advancing one page to the items.
                        if (conta == 1 && pintarOtro) {
                            GuardaDatosTempSeleccionMultiple(context, valor, paginaDcItems, paginaDcOtro, estadoImagen, true, true, watcher);
                        } else {
                            if (npsPrimeroActivado) {
                                actual = encuesta.getMaximo();
                                if (encuesta.isBienvenida()) actual++;
                            }
                            avanzar(1);
                        }
                    } else if (textoOtro.length() > 0) {
                        // The id of the last matching item with an image, or -1 when there is
                        // none.
                        int itemSeleccionado = -1;
                        for (ItemDobleClickDTO dc : encuesta.getItemsDobleClick()) {
                            if (dc.getTipo() == valor && dc.getImagen() != null) itemSeleccionado = dc.getIe();
                        }
                        TextView textViewOtro = paginaDcOtro.findViewById(R.id.dcTextViewOtro);
                        EditText editComentario = paginaDcOtro.findViewById(R.id.txtComentarioDc);
                        textViewOtro.setText(Html.fromHtml(textoOtro));
                        LinearLayout botonesLayout1 = paginaDcOtro.findViewById(R.id.botonesLayout1);
                        LinearLayout botonesLayout2 = paginaDcOtro.findViewById(R.id.botonesLayout2);
                        Button comentarOtro1 = paginaDcOtro.findViewById(R.id.btnComentarForm1);
                        Button omitirOtro1 = paginaDcOtro.findViewById(R.id.btnOmitirComentarioForm1);
                        Button omitirOtro2 = paginaDcOtro.findViewById(R.id.btnOmitirComentarioForm2);
                        Button comentarOtro2 = paginaDcOtro.findViewById(R.id.btnComentarForm2);

                        comentarOtro1.setOnClickListener(new ResponderOtroDC(context, itemSeleccionado, false, editComentario, true, true));
                        comentarOtro2.setOnClickListener(new ResponderOtroDC(context, itemSeleccionado, false, editComentario, true, true));
                        if (npsPrimeroActivado) {
                            omitirOtro1.setOnClickListener(new ResponderOtroDC(context, itemSeleccionado, false, editComentario, false, true));
                            omitirOtro2.setOnClickListener(new ResponderOtroDC(context, itemSeleccionado, false, editComentario, false, true));
                        } else {
                            omitirOtro1.setOnClickListener(new AvanzarClickListener(1));
                            omitirOtro2.setOnClickListener(new AvanzarClickListener(1));
                        }
                        editComentario.setOnFocusChangeListener(new OnFocusTextComentarioDCListener(context, linLogo, botonesLayout1, comentarOtro2, omitirOtro2));
                        editComentario.addTextChangedListener(watcher);
                        // Two pages: past the items page to Otro.
                        avanzar(2);
                    } else {
                        // Three pages skip the items and Otro pages; with NPS first it is five
                        // pages from the recomputed actual.
                        linLogo.setVisibility(View.VISIBLE);
                        if (npsPrimeroActivado) {
                            noRestarMostrar = true;
                            actual = encuesta.getMaximo();
                            if (encuesta.isBienvenida()) actual++;
                            avanzar(5);
                        } else {
                            avanzar(3);
                        }
                    }
                }
            }, 200);
        }
    }

    //Listener para el radioGroup de NPS
    class NpsOnChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps each radio id to its score from 0 to 10; anything else gives -1.
            isProgresChangedNps = true;
            hayMovimiento = true;
            switch (checkedId) {
                case R.id.rb0:
                    valorNps = 0;
                    break;
                case R.id.rb1:
                    valorNps = 1;
                    break;
                case R.id.rb2:
                    valorNps = 2;
                    break;
                case R.id.rb3:
                    valorNps = 3;
                    break;
                case R.id.rb4:
                    valorNps = 4;
                    break;
                case R.id.rb5:
                    valorNps = 5;
                    break;
                case R.id.rb6:
                    valorNps = 6;
                    break;
                case R.id.rb7:
                    valorNps = 7;
                    break;
                case R.id.rb8:
                    valorNps = 8;
                    break;
                case R.id.rb9:
                    valorNps = 9;
                    break;
                case R.id.rb10:
                    valorNps = 10;
                    break;
                default:
                    valorNps = -1;
            }
        }
    }

    /**
     * Maneja el click para comentar en la pregunta nps
     */
    class ResponderNPSClickListener implements View.OnClickListener {
        private TextView npsFormTxt;
        private Context context;
        private int control;

        public ResponderNPSClickListener(TextView npsFormTxt, Context context) {
            this.npsFormTxt = npsFormTxt;
            this.context = context;
        }

        public ResponderNPSClickListener(TextView npsFormTxt, Context context, int control) {
            this.npsFormTxt = npsFormTxt;
            this.context = context;
            this.control = control;
        }

        @Override
        public void onClick(View v) {
            EncuestaDTO encuesta = ((Session) context.getApplicationContext()).getEncuestaActual();

            int indiceAvance = 2; // El comportamiento por defecto se salta el siguiente layout y va al siguiente

            if (isProgresChangedNps) {
                hayMovimiento = true;
                if (respuestaActual == null) {
                    respuestaActual = new RespuestaDTO();
                }

                if (valorNps > -1) {
                    RespuestaNpsDTO npsDTO = new RespuestaNpsDTO();
                    npsDTO.setValor(valorNps);
                    respuestaActual.setRespuestaNps(npsDTO);

                    // Se obtiene la pregunta NPS de acuerdo a la respuesta seleccionada
                    String pregunta = encuesta.getPreguntaPromotor();
                    if (npsDTO.getValor() <= NPS_DETRACTOR) {
                        pregunta = encuesta.getPreguntaDetractor();
                    } else if (npsDTO.getValor() <= NPS_NEUTRO) {
                        pregunta = encuesta.getPreguntaNeutro();
                    }

                    if (pregunta.trim().length() > 0) { // Si hay texto para cambiar
                        indiceAvance = 1; // no se saltea el siguiente layout
                        npsFormTxt.setText(Html.fromHtml(pregunta));
                    }
                }
            }

            if (encuesta.getEsObligatorioNPS() == 1 && valorNps == -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Encuesta.this);
                builder.setMessage("Esta pregunta es obligatoria");
                // The language switch replaces the message just set.
                switch (sesion.getEncuestaActual().getIdioma()) {
                    case 1:
                        builder.setMessage("This question is mandatory");
                        break;
                    case 2:
                        builder.setMessage("Esta pergunta é obrigatória");
                        break;
                    default:
                        builder.setMessage("Esta pregunta es obligatoria");
                }

                builder.setCancelable(true);

                builder.setPositiveButton(R.string.cerrar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();    // cerramos dialog
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            } else if (npsPrimeroActivado) {
                // Example with a welcome and 4 questions: actual becomes 5, and one more page
                // reaches the motive page at 6.
                controlNpsPrimeroAvance = control;
                if (indiceAvance == 1) {
                    actual = totalPreguntas + 1;
                    avanzar(indiceAvance);
                } else {
                    actual = 0;
                    avanzar(controlNpsPrimeroAvance);
                }
            } else {
                avanzar(indiceAvance);
            }
        }
    }

    /**
     * La clase para manejar el click sobre responder o cancelar formulario NPS
     */
    class ResponderNPSMotivoClickListener implements View.OnClickListener {
        private EditText editText;
        private int control;
        private LinearLayout tituloLayout;

        public ResponderNPSMotivoClickListener(EditText editText) {
            this.editText = editText;
        }

        public ResponderNPSMotivoClickListener(EditText editText, int control, LinearLayout tituloLayout) {
            this.editText = editText;
            this.control = control;
            this.tituloLayout = tituloLayout;
        }

        @Override
        public void onClick(View v) {
            hayMovimiento = true;
            if (respuestaActual == null) {
                respuestaActual = new RespuestaDTO();
            }
            if (respuestaActual.getRespuestaNps() == null) {
                respuestaActual.setRespuestaNps(new RespuestaNpsDTO());
            }

            respuestaActual.getRespuestaNps().setComentario(editText.getText().toString().trim());

            if (npsPrimeroActivado) {
                actual = 0;
                controlNpsPrimeroAvance = control;
                tituloLayout.setVisibility(View.VISIBLE);
            }
            avanzar(1);
        }
    }

    /**
     * La clase para manejar de mejor manera los cambios al textarea de comentario
     */
    class OnFocusTextComentarioListener implements View.OnFocusChangeListener {
        private LinearLayout tituloLayout;
        private View botonesLayout1;
        private View botonesLayout2;

        public OnFocusTextComentarioListener(Context context, LinearLayout tituloLayout, View botonesLayout1, View botonesLayout2) {
            this.tituloLayout = tituloLayout;
            this.botonesLayout1 = botonesLayout1;
            this.botonesLayout2 = botonesLayout2;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            int orientacion = getResources().getConfiguration().orientation;

            if(hasFocus) {
                tituloLayout.setVisibility(View.GONE);

                if (orientacion == Configuration.ORIENTATION_LANDSCAPE) {
                    botonesLayout1.setVisibility(View.GONE);
                    botonesLayout2.setVisibility(View.VISIBLE);
                }
            } else {
                tituloLayout.setVisibility(View.VISIBLE);

                if (orientacion == Configuration.ORIENTATION_LANDSCAPE) {
                    botonesLayout1.setVisibility(View.VISIBLE);
                    botonesLayout2.setVisibility(View.GONE);
                }
                ocultarTeclado();
            }
            hayMovimiento = true;
        }
    }

    /**
     * Maneja el click en las caritas feliz, neutro y triste
     */
    class ResponderNPSCaritasClickListener implements View.OnClickListener {
        private int valor;
        private TextView npsFormTxt;
        private Context context;
        private int control;
        private LinearLayout tituloLayout;

        public ResponderNPSCaritasClickListener(
                int valor, TextView npsFormTxt, Context context) {
            this.valor = valor;
            this.npsFormTxt = npsFormTxt;
            this.context = context;
        }

        public ResponderNPSCaritasClickListener(
                int valor, TextView npsFormTxt, Context context, int control, LinearLayout tituloLayout) {
            this.valor = valor;
            this.npsFormTxt = npsFormTxt;
            this.context = context;
            this.control = control;
            this.tituloLayout = tituloLayout;
        }

        @Override
        public void onClick(View v) {
            hayMovimiento = true;
            if (respuestaActual == null) {
                respuestaActual = new RespuestaDTO();
            }

            RespuestaNpsDTO npsDTO = new RespuestaNpsDTO();
            npsDTO.setValor(this.valor);
            respuestaActual.setRespuestaNps(npsDTO);

            // Se obtiene la pregunta NPS de acuerdo a la respuesta seleccionada
            EncuestaDTO encuesta = ((Session)context.getApplicationContext()).getEncuestaActual();
            String pregunta = encuesta.getPreguntaPromotor();
            if(npsDTO.getValor() <= NPS_DETRACTOR) {
                pregunta = encuesta.getPreguntaDetractor();
            } else if (npsDTO.getValor() <= NPS_NEUTRO) {
                pregunta = encuesta.getPreguntaNeutro();
            }

            if (npsPrimeroActivado) {
                // Example without welcome and with 4 questions: actual 5 gives target 6, which
                // avanzar's correction turns into the motive page at 5.
                actual = totalPreguntas + 1;
                controlNpsPrimeroAvance = control;
                tituloLayout.setVisibility(View.VISIBLE);
                if (pregunta.trim().length() > 0) { // Si hay texto para cambiar
                    npsFormTxt.setText(Html.fromHtml(pregunta));
                } else {
                    if (totalPreguntas > 0) {
                        actual = 0;
                    }
                }
                avanzar(1);
            } else {
                if (pregunta.trim().length() > 0) { // Si hay texto para cambiar
                    npsFormTxt.setText(Html.fromHtml(pregunta));
                    //Pasamos al layout de responder motivo NPS
                    avanzar(1);
                } else {
                    //Cerrar la Encuesta
                    avanzar(2);
                }
            }
        }
    }

    /**
     * Maneja el click para comentar
     */
    class ComentarClickListener implements View.OnClickListener {
        /**
         * Stores the trimmed comment. With directoSug no type page chose the comment type, so type
         * and category are set to suggestion here.
         */
        private TextView comentario;

        public ComentarClickListener(TextView comentario) {
            this.comentario = comentario;
        }

        @Override
        public void onClick(View v) {
            ocultarTeclado();
            hayMovimiento = true;
            if (respuestaActual == null) {
                respuestaActual = new RespuestaDTO();
            }

            if(directoSug) {// Si se presiona el boton ir directo a Sugerencias se debe setear la categoria a sugerencia
                respuestaActual.setTipoComentario(Constantes.opcionSugerencia);
                respuestaActual.setCategoriaComentario(Constantes.opcionSugerencia);
            }

            respuestaActual.setComentario(comentario.getText().toString().trim());
            avanzar(1);
        }
    }

    /**
     * Maneja el click sobre responder en los campos abiertos
     */
    class GuardarCamposAbiertosClickListener extends BaseCamposAbiertosClickListener {
        public GuardarCamposAbiertosClickListener(ArrayList<CamposAbiertosLayoutInterface> camposView, Context context) {
            super(camposView, context);
        }

        @Override
        public void onClick(View v) {
            swTerm = false;
            hayMovimiento = true;
            if (respuestaActual == null) {
                respuestaActual = new RespuestaDTO();
            }

            String firmaBase64 = "";
            if( ((Encuesta)context).usaFirmaCampoAbierto){
                boolean isFirmaObligatoria = ((Encuesta)context).esFirmaObligatoria;
                if(mSignaturePad != null) {
                    // PNG is lossless, so quality 100 has no effect. Base64.DEFAULT wraps lines,
                    // which are trimmed and joined into one line.
                    Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                    byte[] signatureByte = out.toByteArray();
                    String textoFirmaCodificado = Base64.encodeToString(signatureByte, Base64.DEFAULT);
                    String[] lines = textoFirmaCodificado.split("\n");
                    for (int j = 0; j < lines.length; j++) {
                        firmaBase64 += lines[j].trim();
                    }
                }
            }
            /*La firma base64 se asigna siempre, aunque sea vacia*/
            respuestaActual.setFirmaBase64(firmaBase64);

            if(!verificarFirmaObligatoria()){
                return;
            }
            if (!verificarGeneral()) {
                return;
            }
            if (!verificarObligatoriosPorTipo()) {
                return;
            }
            if (!verificarObligatoriosNPS()) {
                return;
            }
            if(!validarCampos()){
                return;
            }
            if (!verificarCamposTycV2()) {
                return;
            }
            guardarCamposAbiertos();

            if (!VerificarTerminos()) return;

            avanzar(1);
        }

        private boolean verificarFirmaObligatoria(){
            // A missing pad passes; an empty mandatory signature shows a toast.
            boolean valido =true;
            if(esFirmaObligatoria){
                if(mSignaturePad != null) {
                    valido = !mSignaturePad.isEmpty();
                    if (!valido) {
                        Toast.makeText(context, getString(R.string.firmaRequerida), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            return valido;
        }

        private boolean validarCampos(){

            boolean valido = true;
            String pregunta="";
            for(int i=0; i<camposView.size(); i++){
                CamposAbiertosLayoutInterface campoAbiertoView = camposView.get(i);
                PreguntaAbiertaDTO p = campoAbiertoView.getPreguntaAbierta();

                if(!campoAbiertoView.getPreguntaAbierta().isCampoInicial()) {
                    if (!p.isObligatorio() && !campoAbiertoView.isValido()) {
                        campoAbiertoView.setErroneo();
                        if ("".equals(pregunta)) pregunta = p.getPregunta();
                        valido = false;
                    }
                }
                if (campoAbiertoView.getValue().length() > 0 && "dni8dig".equals(p.getHtml())) {
                    if("00000000".equals(campoAbiertoView.getValue().trim()) || "11111111".equals(campoAbiertoView.getValue().trim()) || "12345678".equals(campoAbiertoView.getValue().trim())){
                        campoAbiertoView.setErroneo();
                        if ("".equals(pregunta)) pregunta = p.getPregunta();
                        valido = false;
                    }
                }
                if (campoAbiertoView.getValue().length() > 0 && "telefono9dig".equals(p.getHtml())) {
                    String primerDigito= campoAbiertoView.getValue().substring(0,1);
                    if(!"9".equals(primerDigito)){
                        campoAbiertoView.setErroneo();
                        if ("".equals(pregunta)) pregunta = p.getPregunta();
                        valido = false;
                    }
                }
            }

            if (!valido) {
                // Mostrar cartel de advertencia
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Error");

                int idioma = sesion.getEncuestaActual().getIdioma();
                switch (idioma){
                    case 0:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_es), pregunta));
                        break;
                    case 1:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_eng), pregunta));
                        break;
                    case 2:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_pt), pregunta));
                        break;
                }

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
                alertaOmitirDatos = builder.create();
                alertaOmitirDatos.show();
            }

            return valido;
        }

        /**
         * Verificamos si el control obligatorio por el tipo de cometario ingresado
         */
        private boolean verificarObligatoriosPorTipo() {
            if (respuestaActual.getTipoComentario() == 0 || respuestaActual.getComentario() == null || respuestaActual.getComentario().equals("")) {
                return true;
            }

            boolean valido = true;
            for(int i=0; i<camposView.size(); i++){
                CamposAbiertosLayoutInterface campoAbiertoView = camposView.get(i);
                PreguntaAbiertaDTO p = campoAbiertoView.getPreguntaAbierta();
                if(!campoAbiertoView.getPreguntaAbierta().isCampoInicial()) {
                    boolean esObligatorioReclamo = false;
                    // 1: felicitacion, 2: sugerencia, 3: reclamo
                    switch (respuestaActual.getCategoriaComentario()) {
                        case 1:
                            esObligatorioReclamo = p.isObligatorioFelicitacion();
                            break;
                        case 2:
                            esObligatorioReclamo = p.isObligatorioSugerencia();
                            break;
                        case 3:
                            esObligatorioReclamo = p.isObligatorioReclamo();
                            break;
                    }

                    // A list still on its placeholder counts as empty.
                    boolean isListaVacia = listaVacia(p.getTipoPregunta(), campoAbiertoView.getValue());
                    if (esObligatorioReclamo && (campoAbiertoView.getValue() == null || campoAbiertoView.getValue().equals("") || isListaVacia)) {
                        campoAbiertoView.setErroneo();
                        valido = false;
                    }
                }
            }

            if (!valido) {
                //Mostrar cartel de advertencia

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Error");

                String comentario = "comentario";
                String art = "guardado";
                String artTxt = "comment";
                int textoCancelar = R.string.cancelar_es;
                int textoOk = R.string.confirmar_es;
                switch (  respuestaActual.getTipoComentario()){
                    case 1:
                        comentario ="Felicitación";
                        artTxt = "Compliment";
                        art = "GUARDADA";
                        break;
                    case 2:
                        comentario ="Sugerencia";
                        artTxt = "Suggestion";
                        art = "GUARDADA";
                        break;
                    case 3:
                        comentario ="Reclamo";
                        artTxt = "Complain";
                        art = "GUARDADO";
                        break;
                }
                int idioma = sesion.getEncuestaActual().getIdioma();
                switch (idioma){
                    case 0:
                        builder.setMessage("Por favor, complete el(los) campo(s) obligatorio(s). Si omite esta información, su "+comentario+" NO SERÁ " + art);
                        break;
                    case 1:
                        builder.setMessage("Please complete required field (s). If you skip this information, your "+artTxt+" WILL NOT BE SAVED");
                        textoCancelar = R.string.cancelar_eng;
                        textoOk = R.string.confirmar_eng;
                        break;
                    case 2:
                        builder.setMessage("Sua informação é requerida. Por favor complete.");
                        textoCancelar = R.string.cancelar_pt;
                        textoOk = R.string.confirmar_pt;
                        break;
                }

                // The positive button is the cancel and only closes. The negative one confirms: it
                // drops the comment and finishes the remaining checks in the same order as
                // onClick.
                builder.setPositiveButton(textoCancelar, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
                builder.setNegativeButton(textoOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Comment, type and category are cleared together so the answer no longer
                        // counts as a typed comment. The checks that follow the comment type's run
                        // before advancing.
                        respuestaActual.setComentario(null);
                        respuestaActual.setTipoComentario(0);
                        respuestaActual.setCategoriaComentario(0);
                        if (!verificarObligatoriosNPS()) {
                            return;
                        }
                        if(!validarCampos()){
                            return;
                        }
                        if (!verificarCamposTycV2()) {
                            return;
                        }
                        guardarCamposAbiertos();

                        if (!VerificarTerminos()) return;

                        avanzar(1);
                    }
                });
                alertaOmitirDatos = builder.create();
                alertaOmitirDatos.show();

            }

            if(valido){
                // Passing this check still requires validarObligatoriosPorTipo.
                valido = validarObligatoriosPorTipo();
            }

            return valido;
        }

        // Retorna true si las preguntas son validas, sino marca las erroneas y retorna false
        private boolean validarObligatoriosPorTipo() {
            // Borrows the question's obligatorio flag so that isValido applies the comment type's
            // rule, then sets the flag back to false. Only questions that are not already
            // mandatory are touched, so each one returns to the false it had.
            boolean valida = true;
            String preguntaError = null;
            for(int i=0; i<camposView.size(); i++) {
                CamposAbiertosLayoutInterface cali = camposView.get(i);
                PreguntaAbiertaDTO preguntaAbierta = cali.getPreguntaAbierta();
                if(!cali.getPreguntaAbierta().isCampoInicial() && !preguntaAbierta.isObligatorio()) {
                    switch(respuestaActual.getTipoComentario()) {
                        case 1 :        // Felicitaciones
                            preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioFelicitacion());
                            break;
                        case 2 :        // Sugerencias
                            preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioSugerencia());
                            break;
                        case 3 :        // Reclamos
                            preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioReclamo());
                            break;
                    }
                    if(preguntaAbierta.isObligatorio()) {
                        if(!cali.isValido()) {
                            // Muestra como mal formado
                            cali.setErroneo();
                            if(preguntaError == null) {
                                preguntaError = preguntaAbierta.getPregunta();
                            }
                            valida = false;
                        }
                    }
                    preguntaAbierta.setObligatorio(false);
                }
            }
            if(!valida) {
                // A mostrar errores
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Error");
                switch(sesion.getEncuestaActual().getIdioma()) {
                    case 0:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_es), preguntaError));
                        break;
                    case 1:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_eng), preguntaError));
                        break;
                    case 2:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_pt), preguntaError));
                        break;
                }
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertaOmitirDatos = builder.create();
                alertaOmitirDatos.show();
            }
            return valida;
        }

        private boolean verificarObligatoriosNPS() {
            // Runs only when there is an NPS score. The band flags apply only when an NPS comment
            // was written: 0 to 6 detractor, 7 and 8 neutral, above 8 promoter. Confirming drops
            // the NPS comment and finishes the remaining checks.
            boolean valida = true;

            if(respuestaActual.getRespuestaNps() != null && respuestaActual.getRespuestaNps().getValor() >= 0) {
                String comentarioNps = "";
            /* Si NPS comentario */
                if(respuestaActual.getRespuestaNps() != null && respuestaActual.getRespuestaNps().getComentario() != null) {
                    comentarioNps = respuestaActual.getRespuestaNps().getComentario();
                }
                for (int i = 0; i < camposView.size(); i++) {
                    boolean validarObligatorios = false;
                    CamposAbiertosLayoutInterface cali = camposView.get(i);
                    PreguntaAbiertaDTO preguntaAbierta = cali.getPreguntaAbierta();
                    if (!cali.getPreguntaAbierta().isCampoInicial()) {
                        if (comentarioNps.length() > 0) {
                            if (respuestaActual.getRespuestaNps().getValor() >= 0 && respuestaActual.getRespuestaNps().getValor() <= 6) {
                                validarObligatorios = preguntaAbierta.isObligatorioDetNps();
                            } else if (respuestaActual.getRespuestaNps().getValor() >= 7 && respuestaActual.getRespuestaNps().getValor() <= 8) {
                                validarObligatorios = preguntaAbierta.isObligatorioNeuNps();
                            } else if (respuestaActual.getRespuestaNps().getValor() > 8) {
                                validarObligatorios = preguntaAbierta.isObligatorioProNps();
                            }
                        }

                        //Si es lista y el valor pregunta es por defecto avisará cliente no selecciono alguna lista
                        boolean validacionLista = listaVacia(preguntaAbierta.getTipoPregunta(),cali.getValue());

                        if (validarObligatorios && (cali.getValue() == null || cali.getValue().equals("") || validacionLista )) {
                            cali.setErroneo();
                            valida = false;
                        }
                    }
                }


                if (!valida) {
                    // A mostrar errores
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setTitle("Error");
                    int botonAceptar = R.string.cancelar_es;
                    int botonCancelar = R.string.confirmar_es;
                    switch (sesion.getEncuestaActual().getIdioma()) {
                        case 0:{
                            builder.setMessage("Por favor, complete el(los) campo(s) obligatorio(s). Si omite esta información, su comentario escrito NO SERÁ GUARDADO");
                            break;
                        }
                        case 1:{
                            builder.setMessage("Please complete required field (s). If you skip this information, your answer WILL NOT BE SAVED");
                             botonAceptar = R.string.cancelar_eng;
                             botonCancelar = R.string.confirmar_eng;
                            break;
                        }
                        case 2:{
                            builder.setMessage("Sua informação é requerida. Por favor complete.");
                             botonAceptar = R.string.cancelar_pt;
                             botonCancelar = R.string.confirmar_pt;
                            break;
                        }
                    }

                    builder.setPositiveButton(botonAceptar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;                     // Termina el click del boton
                        }
                    });
                    builder.setNegativeButton(botonCancelar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Aquí se quita lo que se había escrito anteriormente en el comentario NPS
                            respuestaActual.getRespuestaNps().setComentario("");
                            // Order matters here: the fields and the V2 terms are validated before
                            // they are saved, and the terms are checked after that. Any failure
                            // returns before avanzar(1), so the page does not change.
                            if(!validarCampos()) return;
                            if(!verificarCamposTycV2()) return;
                            guardarCamposAbiertos();
                            if(!VerificarTerminos()) return;
                            // Avanza pagina
                            avanzar(1);
                        }
                    });
                    alertaOmitirDatos = builder.create();
                    alertaOmitirDatos.show();

                }else{
                    // Passing goes on to validarObligatoriosNPS, which applies the band flags
                    // whether or not a comment exists.
                    valida = validarObligatoriosNPS();
                }

            }

            return valida;

        }

        private boolean validarObligatoriosNPS() {
            // Uses the same borrowed flag: the score's band sets obligatorio, isValido checks the
            // field, and the flag returns to false.
            boolean valida = true;
            String preguntaError = null;
            for(int i=0; i<camposView.size(); i++) {
                CamposAbiertosLayoutInterface cali = camposView.get(i);
                PreguntaAbiertaDTO preguntaAbierta = cali.getPreguntaAbierta();
                if(!cali.getPreguntaAbierta().isCampoInicial()&& !preguntaAbierta.isObligatorio()) {
                    if(respuestaActual.getRespuestaNps().getValor() >= 0 && respuestaActual.getRespuestaNps().getValor() <= 6) {
                        preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioDetNps());
                    } else if(respuestaActual.getRespuestaNps().getValor() >= 7 && respuestaActual.getRespuestaNps().getValor() <= 8) {
                        preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioNeuNps());
                    } else if(respuestaActual.getRespuestaNps().getValor() > 8) {
                        preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioProNps());
                    }
                    if(preguntaAbierta.isObligatorio()) {
                        if(!cali.isValido()) {
                            // Muestra como mal formado
                            cali.setErroneo();
                            if(preguntaError == null) {
                                preguntaError = preguntaAbierta.getPregunta();
                            }
                            valida = false;
                        }
                    }
                    preguntaAbierta.setObligatorio(false);
                }
            }
            if(!valida) {
                // A mostrar errores
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Error");
                switch(sesion.getEncuestaActual().getIdioma()) {
                    case 0:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_es), preguntaError));
                        break;
                    case 1:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_eng), preguntaError));
                        break;
                    case 2:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_pt), preguntaError));
                        break;
                }
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertaOmitirDatos = builder.create();
                alertaOmitirDatos.show();
            }
            return valida;
        }

        private boolean verificarGeneral() {
            // Non-initial fields that are empty get the empty-field message; if there are none,
            // validarObligatoriosGeneral checks validity.
            boolean valida = true;
            String preguntaError = null;

            for(int i=0; i<camposView.size(); i++) {
                CamposAbiertosLayoutInterface cali = camposView.get(i);
                PreguntaAbiertaDTO preguntaAbierta = cali.getPreguntaAbierta();
                if(preguntaAbierta.isObligatorio());
                if(!cali.getPreguntaAbierta().isCampoInicial() && !cali.isNotEmpty()) {
                    // Muestra como mal formado
                    cali.setErroneo();
                    if(preguntaError == null) {
                        preguntaError = preguntaAbierta.getPregunta();
                    }
                    valida = false;
                }
            }
            if(!valida) {
                // A mostrar errores
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Error");
                switch(sesion.getEncuestaActual().getIdioma()) {
                    case 0:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoVacio_es), preguntaError));
                        break;
                    case 1:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoVacio_eng), preguntaError));
                        break;
                    case 2:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoVacio_pt), preguntaError));
                        break;
                }
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertaOmitirDatos = builder.create();
                alertaOmitirDatos.show();
                return valida;
            } else {
                return validarObligatoriosGeneral();
            }
        }

        private boolean validarObligatoriosGeneral() {
            // Flags non-initial fields that fail isValido and reports the first one.
            boolean valida = true;
            String preguntaError = null;

            for(int i=0; i<camposView.size(); i++) {
                CamposAbiertosLayoutInterface cali = camposView.get(i);
                PreguntaAbiertaDTO preguntaAbierta = cali.getPreguntaAbierta();
                if(preguntaAbierta.isObligatorio()) ;
                if(!cali.getPreguntaAbierta().isCampoInicial() && !cali.isValido()) {
                    // Muestra como mal formado
                    cali.setErroneo();
                    if(preguntaError == null) {
                        preguntaError = preguntaAbierta.getPregunta();
                    }
                    valida = false;
                }
            }
            if(!valida) {
                // A mostrar errores
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Error");
                switch(sesion.getEncuestaActual().getIdioma()) {
                    case 0:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_es), preguntaError));
                        break;
                    case 1:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_eng), preguntaError));
                        break;
                    case 2:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_pt), preguntaError));
                        break;
                }
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertaOmitirDatos = builder.create();
                alertaOmitirDatos.show();
            }
            return valida;
        }

        // Una lista (tipo 4) cuenta como vacia si sigue con la opcion por defecto
        private boolean listaVacia(int tipoPregunta, String valor) {
            // A null value throws into the catch and counts as not empty.
            boolean vacia = false;
            if(tipoPregunta == 4) {
                try {
                    if (valor.startsWith("Seleccione") || valor.startsWith("Selecione") || valor.startsWith("Select")) vacia = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return vacia;
        }

    }// Fin GuardarCamposAbiertosClickListener

    class AvanzaDatosContactoClickListener extends BaseCamposAbiertosClickListener {
        /**
         * Omitir on the open-fields page. It marks the V1 terms as asked, checks the V2 terms,
         * then stores whatever fields hold values. Missing mandatory fields ask before continuing,
         * and confirming drops the whole answer. With a typed comment, fields mandatory for its
         * category are checked next, and confirming drops only the comment. Finally
         * ConfirmarOmitir applies the NPS band rules.
         */
        private int cantidad = 0;

        public AvanzaDatosContactoClickListener(int cantidad, ArrayList<CamposAbiertosLayoutInterface> camposView, Context context) {
            super(camposView, context);
            this.cantidad = cantidad;
        }

        @Override
        public void onClick(View v) {
            hayMovimiento = true;
            seMostroTerminosV1 = true;
            boolean validacionCamposOk = true;
            for (int i = 0; i < camposView.size(); i++) {
                if (camposView.get(i).getPreguntaAbierta().isObligatorio() && !camposView.get(i).getPreguntaAbierta().isCampoInicial()) {
                    // A null value is not flagged; only an empty string is.
                    if (camposView.get(i).getValue() != null) {
                        if (camposView.get(i).getValue().equals("")) {
                            camposView.get(i).setErroneo();
                            validacionCamposOk = false;
                        }
                    }
                }
            }

            if (respuestaActual == null)
                respuestaActual = new RespuestaDTO();


            if (!verificarCamposTycV2()) {
                return;
            }


            guardarCamposAbiertos();

            //Mostramos el siesta seguro
            int opcionCamposVacios = R.string.confirmar_pt;

            if (!validacionCamposOk) {
                alertaOmitirDatos = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                int idioma = sesion.getEncuestaActual().getIdioma();

                int opcionCancelarDialog = R.string.cancelar_eng;

                switch (idioma) {
                    case 0:
                    default:
                        builder.setMessage("Por favor, complete el(los) campo(s) obligatorio(s). Si omite esta información, su Opinión NO SERÁ GUARDADA");
                        opcionCancelarDialog = R.string.cancelar_es;
                        opcionCamposVacios = R.string.confirmar_es;
                        break;
                    case 1:
                        builder.setMessage("Please complete required field (s). If you skip this information, your Opinion WILL NOT BE SAVED");
                        opcionCancelarDialog = R.string.cancelar_eng;
                        opcionCamposVacios = R.string.confirmar_eng;
                        break;
                    case 2:
                        builder.setMessage("Sua informação é requerida. Por favor complete.");
                        opcionCancelarDialog = R.string.cancelar_pt;
                        break;
                }


                builder.setCancelable(true);
                builder.setPositiveButton(opcionCancelarDialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(opcionCamposVacios, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // With the answer cleared, guardaRespuestaActual stores nothing for this
                        // customer.
                        respuestaActual = null;
                        avanzar(1);
                    }
                });

                alertaOmitirDatos = builder.create();
                alertaOmitirDatos.show();

                return;
            }


            // 2da Verificacion de campos extra categoria, solo si hay comentario escrito
            if (validacionCamposOk && respuestaActual.getTipoComentario() != 0
                    && respuestaActual.getComentario() != null && !respuestaActual.getComentario().equals("")) {
                for (int i = 0; i < camposView.size(); i++) {

                    boolean campoObligatorio = false;
                    if(respuestaActual.getCategoriaComentario() == Constantes.opcionReclamo){
                        campoObligatorio = camposView.get(i).getPreguntaAbierta().isObligatorioReclamo();
                    }

                    if(respuestaActual.getCategoriaComentario() == Constantes.opcionSugerencia){
                        campoObligatorio = camposView.get(i).getPreguntaAbierta().isObligatorioSugerencia();
                    }

                    if(respuestaActual.getCategoriaComentario() == Constantes.opcionFelicitacion){
                        campoObligatorio = camposView.get(i).getPreguntaAbierta().isObligatorioFelicitacion();
                    }

                    if(campoObligatorio){

                        if (camposView.get(i).getValue() != null) {
                            if (camposView.get(i).getValue().equals("")) {
                                camposView.get(i).setErroneo();
                                validacionCamposOk = false;
                            }
                        }

                    }
                }
            }


            if(!validacionCamposOk){

                String nombreRecurso = "";
                String nombreRecursoEng = "";

                if(respuestaActual.getTipoComentario() == Constantes.opcionReclamo){
                    nombreRecurso = "Reclamo";
                    nombreRecursoEng = "Complaint";
                }else if (respuestaActual.getTipoComentario() == Constantes.opcionSugerencia){
                    nombreRecurso = "Sugerencia";
                    nombreRecursoEng = "Suggestion";
                }else if (respuestaActual.getTipoComentario() == Constantes.opcionFelicitacion){
                    nombreRecurso = "Felicitación";
                    nombreRecursoEng = "Compliment";
                }else{
                    nombreRecurso = "Opinión";
                    nombreRecursoEng= "Opinion";
                }


                alertaOmitirDatos = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                int idioma = sesion.getEncuestaActual().getIdioma();
                int opcionCancelarDialog = R.string.cancelar_eng;

                switch (idioma) {
                    case 0:
                    default:
                        builder.setMessage("Por favor, complete el(los) campo(s) obligatorio(s). Si omite esta información, su "+nombreRecurso+" NO SERÁ "+( nombreRecurso.equals("Sugerencia") ? "GUARDADA" : "GUARDADO"));
                        opcionCancelarDialog = R.string.cancelar_es;
                        opcionCamposVacios = R.string.confirmar_es;
                        break;
                    case 1:
                        builder.setMessage("Please complete required field (s). If you skip this information, your "+ nombreRecursoEng + " WILL NOT BE SAVED");
                        opcionCancelarDialog = R.string.cancelar_eng;
                        opcionCamposVacios = R.string.confirmar_eng;
                        break;
                    case 2:
                        builder.setMessage("Sua informação é requerida. Por favor complete.");
                        opcionCancelarDialog = R.string.cancelar_pt;
                        break;
                }


                builder.setCancelable(true);
                builder.setPositiveButton(opcionCancelarDialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(opcionCamposVacios, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the comment, its type and its category are dropped; the rest of the
                        // answer is kept.
                        respuestaActual.setComentario(null);
                        respuestaActual.setTipoComentario(0);
                        respuestaActual.setCategoriaComentario(0);
                        avanzar(1);
                    }
                });

                alertaOmitirDatos = builder.create();
                alertaOmitirDatos.show();

                return;


            }

            if (!ConfirmarOmitir()) {//Si es falso, no permitir avanzar
                return;
            }

            avanzar(cantidad);
        }

        private boolean listaVacia(int tipoPregunta, String valor) {
            try {

                // Tipo 4: lista desplegable
                if (tipoPregunta == 4) {
                    if (valor.startsWith("Seleccione") || valor.startsWith("Selecione") || valor.startsWith("Select")) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        public boolean ConfirmarOmitir() {

            // True unless an NPS comment exists and a field mandatory for the score's band is
            // empty. In that case a dialog offers to stay, or to advance cantidad pages keeping
            // everything.
            boolean omitir = true;
            RespuestaNpsDTO respuestaNpsDto = respuestaActual.getRespuestaNps();

            if (respuestaNpsDto != null) {

                String comentario = respuestaActual.getRespuestaNps().getComentario() != null ? respuestaActual.getRespuestaNps().getComentario() : "";

                for (int i = 0; i < camposView.size(); i++) {

                    boolean campoObligatorio = false;
                    CamposAbiertosLayoutInterface cali = camposView.get(i);
                    PreguntaAbiertaDTO pa = cali.getPreguntaAbierta();


                    if (! cali.getPreguntaAbierta().isCampoInicial() ) {

                        if (comentario.length() > 0) {
                            if (respuestaActual.getRespuestaNps().getValor() >= 0 && respuestaActual.getRespuestaNps().getValor() <= 6) {
                                campoObligatorio = pa.isObligatorioDetNps();
                            } else if (respuestaActual.getRespuestaNps().getValor() >= 7 && respuestaActual.getRespuestaNps().getValor() <= 8) {
                                campoObligatorio = pa.isObligatorioNeuNps();
                            } else if (respuestaActual.getRespuestaNps().getValor() > 8) {
                                campoObligatorio = pa.isObligatorioProNps();
                            }
                        }

                        boolean flag = listaVacia(pa.getTipoPregunta(), cali.getValue());

                        if (campoObligatorio) {
                            if (cali.getValue() == null || cali.getValue().equals("") || flag) {
                                omitir = false;
                            }
                        }
                    }
                }

                if (!omitir) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setCancelable(true);
                    builder.setTitle("Error");

                    int idioma = sesion.getEncuestaActual().getIdioma();

                    int opcionCamposVacios = R.string.confirmar_es;
                    int opcionCancelarDialog = R.string.cancelar_es;

                    switch (idioma) {
                        case 0:
                            builder.setMessage("Por favor, complete el(los) campo(s) obligatorio(s). Si omite esta información, su comentario escrito NO SERÁ GUARDADO");
                            break;
                        case 1:
                            builder.setMessage("Please complete required field (s). If you skip this information, your answer WILL NOT BE SAVED");
                            opcionCancelarDialog = R.string.cancelar_eng;
                            opcionCamposVacios = R.string.confirmar_eng;
                            break;
                        case 2:
                            builder.setMessage("Sua informação é requerida. Por favor complete.");
                            opcionCancelarDialog = R.string.cancelar_pt;
                            opcionCamposVacios = R.string.confirmar_pt;
                            break;
                    }

                    builder.setPositiveButton(opcionCancelarDialog, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(opcionCamposVacios, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Encuesta.this.avanzar(cantidad);
                        }
                    });

                    alertaOmitirDatos = builder.create();
                    alertaOmitirDatos.show();

                }


            }


            return omitir;
        }
    }

    class OnClickChangeFocusListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Counts the tap as activity, closes the keyboard and reapplies full screen.
            hayMovimiento = true;
            ocultarTeclado();
            hideSystemUI();
        }
    }

    class ElegirComentarioClickListener implements View.OnClickListener {
        private int idioma;
        private int categoria;
        private int tipoComentario;
        private String tipoComentarioTexto;

        private TextView tituloComentarioTexto;

        private Context context;

        /**
         * Records the chosen comment type and category. With a redirect for the type, the page is
         * hidden, the comment becomes "Derivado", activity is cleared so that the restart posted
         * one second later saves and resets, and the web view opens. Otherwise the text page's
         * title is formatted with the type's label and the survey advances one page.
         */
        public ElegirComentarioClickListener(int idioma, int categoria, int tipoComentario, String comentario, TextView tituloComentarioTexto, Context context) {
            this.idioma = idioma;
            this.categoria = categoria;
            this.tipoComentario = tipoComentario;
            this.tipoComentarioTexto = comentario;
            this.tituloComentarioTexto = tituloComentarioTexto;
            this.context = context;

        }

        @Override
        public void onClick(View v) {

            Log.w("CLICK BUZON","Tipo buzon clickeado "+tipoComentario);

            //obtener en el caso que tenga por redirect
            RedirectFSRDTO fsrDto = getRedirect(tipoComentario);


            if (respuestaActual == null)
                respuestaActual = new RespuestaDTO();

            respuestaActual.setTipoComentario(this.tipoComentario);
            respuestaActual.setCategoriaComentario(categoria);

            //Evito que cuando haya redirect se cargue el metodo all avanzar(1);
            if(fsrDto != null) {

                listaVistas.get(actual).ocultar();

                String textoRedirect = "Derivado";
                //En vez de agregar el formulario lo que hare es colocar un mensaje que se ha enviado a derivar
                respuestaActual.setComentario(textoRedirect);
                //Posteando un runnable con reinicia pregunta
                // The tap that chose the type is no reason to hold the restart back.
                hayMovimiento = false;
                handler.postDelayed(reiniciaEncuestaRunnable, 1000);
                abreUrlRedireccion( fsrDto.getUrl(), fsrDto.getToken() );

            }else {


                hayMovimiento = true;
                // idioma 2 gets the Portuguese template, 1 the English one, and any other the
                // Spanish one.
                int tituloMensaje = idioma == 2 ? R.string.escribeTuComentario_pt
                        : idioma == 1 ? R.string.escribeTuComentario_eng
                        : R.string.escribeTuComentario;

                String plantillaComentario = context.getString(tituloMensaje);
                String tituloComentario = String.format(plantillaComentario, this.tipoComentarioTexto);

                tituloComentarioTexto.setText(tituloComentario);

                avanzar(1);

            }

        }
    }

    /**
     * Stores the Otro choice in the DC answer. In multiple choice the id is removed from the colon
     * list and appended again, so it appears once and last: "12:15:7" with ie 15 becomes "12:7"
     * and then "12:7:15". Sending stores the trimmed text; skipping stores an empty comment. With
     * NPS first, actual steps back before a jump of 4 pages, with a second step when there is no
     * welcome and the pass is a direct Otro.
     */
    class ResponderOtroDC implements View.OnClickListener {

        private EditText txtComentarioDc;
        private boolean esOtroSeleccionMultiple;
        private int ie;
        private boolean desdeEnviar;
        private boolean directoOtro;
        private Context context;

        public ResponderOtroDC(Context context, int ie, boolean esOtroSeleccionMultiple, EditText txtComentarioDc, boolean desdeEnviar, boolean directoOtro) {
            this.context = context;
            this.ie = ie;
            this.esOtroSeleccionMultiple = esOtroSeleccionMultiple;
            this.txtComentarioDc = txtComentarioDc;
            this.desdeEnviar = desdeEnviar;
            this.directoOtro = directoOtro;
        }

        @Override
        public void onClick(View v) {
            Session session;
            hayMovimiento = true;

            if (respuestaActual == null)
                respuestaActual = new RespuestaDTO();

            if (respuestaActual.getRespuestaDc() == null)
                respuestaActual.setRespuestaDc(new RespuestaDcDTO());

            String valor = "";
            String comentario = "";
            //Agregada validacion si es opcion multiple o no
            if (esOtroSeleccionMultiple) {

                String[] opcionesActual = respuestaActual.getRespuestaDc().getValor().split(":");
                String nuevoValor = "";

                //Si es opcion multiple realizaré este ciclo para remover la opcion que haya marcado antes
                for (String currentOpcion : opcionesActual) {
                    //Leyendo el valor actual con otros valores
                    if (!String.valueOf(ie).equals(currentOpcion)) {
                        nuevoValor +=  ":" + currentOpcion;
                    }
                }

                //Quitando el ":" inicial
                if (nuevoValor.length() > 0) {
                    nuevoValor = nuevoValor.substring(1);
                }

                //Agregando la opcion marcada

                nuevoValor += ":" + ie;
                valor =nuevoValor;


            } else {
                valor = String.valueOf(ie);
            }

            //Validando para obtener el comentario
            if (desdeEnviar) {
                comentario = txtComentarioDc.getText().toString().trim();
            }

            respuestaActual.getRespuestaDc().setValor(valor);
            respuestaActual.getRespuestaDc().setComentario(comentario);

            LinearLayout linearLogoOpinator = (LinearLayout) encuestaFrameLayout.findViewById(R.id.linearLogo);
            linearLogoOpinator.setVisibility(View.VISIBLE);

            //verificar que tiene el modo nps
            if (npsPrimeroActivado) {

                //Restamos que viene adicionado por el nps
                actual--;

                session = ((Session) context.getApplicationContext());

                //Si no esta activado el menu bienvenida el directo seria en 1 luego restar
                if(!session.getEncuestaActual().isBienvenida() && directoOtro) {
                    actual--;

                    //La interrogante de ocultar o mostrar dialog
                    noRestarMostrar = true;
                }

                //Ejecutar directamente
                avanzar(4);

            } else {

                avanzar(1);
            }
        }
    }

    /**
     * Works like OnFocusTextComentarioListener, but in landscape it toggles the two second-bar
     * buttons rather than a whole bar.
     */
    class OnFocusTextComentarioDCListener implements View.OnFocusChangeListener {

        private LinearLayout tituloLayout;
        private View botonesLayout1;
        private View btnComentar2;
        private View btnOmitir2;

        public OnFocusTextComentarioDCListener(Context context, LinearLayout tituloLayout, View botonesLayout1, View btnComentar2, View btnOmitir2) {

            this.tituloLayout = tituloLayout;
            this.botonesLayout1 = botonesLayout1;
            this.btnComentar2 = btnComentar2;
            this.btnOmitir2 = btnOmitir2;
        }


        @Override
        public void onFocusChange(View v, boolean hasFocus) {


            int orientacion = getResources().getConfiguration().orientation;

            if (hasFocus) {

                tituloLayout.setVisibility(View.GONE);

                //Modo landscape
                if (orientacion == Configuration.ORIENTATION_LANDSCAPE) {
                    botonesLayout1.setVisibility(View.GONE);

                    btnComentar2.setVisibility(View.VISIBLE);
                    btnOmitir2.setVisibility(View.VISIBLE);
                }

            } else {

                tituloLayout.setVisibility(View.VISIBLE);


                if (orientacion == Configuration.ORIENTATION_LANDSCAPE) {
                    botonesLayout1.setVisibility(View.VISIBLE);
                    btnComentar2.setVisibility(View.GONE);
                    btnOmitir2.setVisibility(View.GONE);
                }


                ocultarTeclado();

            }

            hayMovimiento = true;

        }
    }


    /**
     * Passes its fixed number to seleccionOpcionV2.
     */
    class OnClickMenu implements View.OnClickListener {
        private int opcion;

        public OnClickMenu(int opcion) {
            this.opcion = opcion;
        }

        @Override
        public void onClick(View v) {
            seleccionOpcionV2(opcion);
        }
    }

    class OcultaTecladoClickListener implements View.OnClickListener {
        public void onClick(View v) {

        }
    }

    /**
     * Responder on the DC items page: stores the marked items and moves on, to the Otro page when
     * "Otro" is marked.
     */
    class ResponderSeleccionMultipleDC implements View.OnClickListener {
        private boolean [] estadoImagen;
        private Context context;
        private int tipo;
        private LinearLayout paginaDcItems;
        private LinearLayout paginaDcOtro;
        private OnPressKeyListener watcher;

        public ResponderSeleccionMultipleDC(Context context, int tipo, boolean [] estadoImagen,
                                            LinearLayout paginaDcItems, LinearLayout paginaDcOtro,
                                            OnPressKeyListener watcher) {
            this.context = context;
            this.tipo = tipo;
            this.estadoImagen = estadoImagen;
            this.paginaDcItems = paginaDcItems;
            this.paginaDcOtro = paginaDcOtro;
            this.watcher = watcher;

        }
        public void onClick(View v) {

            hayMovimiento = true;

            if (respuestaActual == null) respuestaActual = new RespuestaDTO();
            if (respuestaActual.getRespuestaDc() == null) respuestaActual.setRespuestaDc(
                    new RespuestaDcDTO());


            GuardaDatosTempSeleccionMultiple(context, tipo, paginaDcItems, paginaDcOtro,
                    estadoImagen, true, false, watcher);



        }
    }

    /**
     * Single choice on the DC items page. It outlines the item with the highlight stroke, sized 10
     * px larger than the bitmap. After 300 ms it either prepares the Otro page and moves one page
     * to it, or stores the item's id and label and moves 2 pages past Otro (4 with NPS first).
     */
    class ClickSeleccionSimpleDC implements View.OnClickListener {
        private Context context;
        private ItemDobleClickDTO item;
        private ImageView imagen;
        private TextView dcTextViewOtro;
        private EditText txtComentarioDc;

        private LinearLayout paginaDcOtro;
        private OnPressKeyListener watcher;

        public ClickSeleccionSimpleDC(Context context, ItemDobleClickDTO item, ImageView imagen,
                                      TextView dcTextViewOtro, EditText txtComentarioDc,
                                      LinearLayout paginaDcOtro, OnPressKeyListener watcher) {
            this.context = context;
            this.item = item;
            this.imagen = imagen;
            this.dcTextViewOtro = dcTextViewOtro;
            this.txtComentarioDc = txtComentarioDc;

            this.paginaDcOtro = paginaDcOtro;
            this.watcher = watcher;

        }
        public void onClick(final View v) {

            hayMovimiento = true;

            if (respuestaActual == null) respuestaActual = new RespuestaDTO();
            if (respuestaActual.getRespuestaDc() == null) respuestaActual.setRespuestaDc(
                    new RespuestaDcDTO());

            // Wraps the item's bitmap only to size the highlight from its intrinsic size, plus 10
            // px on each axis.
            BitmapDrawable dr = new BitmapDrawable(getResources(), item.getBitmap());

            // Highlight the selected item with a bordered background
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(7.0f);
            drawable.setColor(Color.parseColor("#FFFFFF"));
            drawable.setSize(dr.getIntrinsicWidth() + 10, dr.getIntrinsicHeight() + 10);
            drawable.setStroke(4, Color.parseColor("#00549D"));
            v.setBackgroundDrawable(drawable);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    LinearLayout linearLogo = (LinearLayout)encuestaFrameLayout.findViewById(
                            R.id.linearLogo);

                    if ("Otro".equalsIgnoreCase(item.getTexto())) {
                        String texto = null;
                        EncuestaDTO encuesta =
                                ((Session)context.getApplicationContext()).
                                        getEncuestaActual();

                        if (item.getTipo() == 0) {
                            texto = encuesta.getPreguntaOtroDetractorDc();
                        }
                        else if (item.getTipo() == 1) {
                            texto = encuesta.getPreguntaOtroNeutroDc();
                        }
                        else if (item.getTipo() == 2) {
                            texto = encuesta.getPreguntaOtroPromotorDc();
                        }

                        dcTextViewOtro.setText(Html.fromHtml(texto));
                        LinearLayout opcionesLayout1 = (LinearLayout)paginaDcOtro.findViewById(
                                R.id.botonesLayout1);
                        LinearLayout opcionesLayout2 = (LinearLayout)paginaDcOtro.findViewById(
                                R.id.botonesLayout2);
                        Button continuarLayout1 = (Button)paginaDcOtro.findViewById(
                                R.id.btnComentarForm1);
                        Button continuarLayout2 = (Button)paginaDcOtro.findViewById(
                                R.id.btnComentarForm2);
                        Button omitir1 = (Button)paginaDcOtro.findViewById(
                                R.id.btnOmitirComentarioForm1);
                        Button omitir2 = (Button)paginaDcOtro.findViewById(
                                R.id.btnOmitirComentarioForm2);


                        continuarLayout1.setOnClickListener(new ResponderOtroDC(
                                context, item.getIe(), false, txtComentarioDc, true, false));
                        continuarLayout2.setOnClickListener(new ResponderOtroDC(
                                context, item.getIe(), false, txtComentarioDc, true, false));

                        if (npsPrimeroActivado) {
                            omitir1.setOnClickListener(new ResponderOtroDC(
                                    context, item.getIe(), false, txtComentarioDc, false, false));
                            omitir2.setOnClickListener(new ResponderOtroDC(
                                    context, item.getIe(), false, txtComentarioDc, false, false));

                        }
                        else {
                            omitir1.setOnClickListener(new AvanzarClickListener(1));
                            omitir2.setOnClickListener(new AvanzarClickListener(1));
                        }

                        txtComentarioDc.setOnFocusChangeListener(
                                new OnFocusTextComentarioDCListener(context, linearLogo,
                                        opcionesLayout1, continuarLayout2, omitir2));
                        txtComentarioDc.addTextChangedListener(watcher);

                        avanzar(1);
                    }
                    else {
                        respuestaActual.getRespuestaDc().setValor(String.valueOf(
                                item.getIe()));
                        respuestaActual.getRespuestaDc().setComentario(item.getTexto());

                        linearLogo.setVisibility(View.VISIBLE);

                        if (npsPrimeroActivado) avanzar(4);
                        else avanzar(2);
                    }
                }
            }, 300);

        }
    }

    /**
     * Helpers shared by the Responder and Omitir listeners, working on the fields of the
     * open-fields page.
     */
    public abstract class BaseCamposAbiertosClickListener implements View.OnClickListener {
        protected ArrayList<CamposAbiertosLayoutInterface> camposView;
        protected Context context;

        public BaseCamposAbiertosClickListener(
                ArrayList<CamposAbiertosLayoutInterface> camposView,
                Context context) {

            this.camposView = camposView;
            this.context = context;
        }

        protected void guardarCamposAbiertos() {
            // Appends one entry per non-empty field, storing a list still on its placeholder as
            // "". respuestaActual must exist, and every call appends again.
            for (int i = 0; i < camposView.size(); i++) {
                CamposAbiertosLayoutInterface calayout = camposView.get(i);
                String valor = camposView.get(i).getValue();
                if (valor != null && !valor.equals("")) {
                    RespuestaPreguntaAbiertaDTO respuestaPreguntaAbierta = new
                            RespuestaPreguntaAbiertaDTO();
                    respuestaPreguntaAbierta.setIdPregunta(
                            calayout.getPreguntaAbierta().getIdPregunta());

                    if (valor.startsWith("Seleccione") || valor.startsWith("Selecione") ||
                            valor.startsWith("Select")) valor = "";
                    respuestaPreguntaAbierta.setRespuesta(valor);

                    respuestaActual.getrPreguntasAbiertas().add(respuestaPreguntaAbierta);
                }
            }
        }

        // Asks for any mandatory term still unanswered; optional unanswered terms are stored as not accepted
        protected boolean verificarCamposTycV2() {
            // Asks term 1 before term 2, one term per call, through a dialog that cannot be
            // cancelled. The method returns false meanwhile, so the user must press the button
            // again after answering. Either answer also records the other term as declined when it
            // is optional and unanswered. With nothing pending, optional unanswered terms are
            // stored as declined. The views are found through the activity, so the page must be
            // attached.
            boolean valido = false;
            boolean pendiente = false;

            int terminoObligatorioID = 0;
            String titulo = "";
            String textoTermino = "";
            String textoBtnOK = "";
            String textoBtnCancel = "";

            int idioma = sesion.getEncuestaActual().getIdioma();
            final CheckBox chkTycV2Opcion1 = (CheckBox)findViewById(R.id.chkTycV2Opcion1);
            final CheckBox chkTycV2Opcion2 = (CheckBox)findViewById(R.id.chkTycV2Opcion2);

            final EditText txtTycV2Valor1 = (EditText)findViewById(R.id.txtTycV2Valor1);
            final EditText txtTycV2Valor2 = (EditText)findViewById(R.id.txtTycV2Valor2);

            if (sesion.getEncuestaActual().getTerminosV2Texto1() != null &&
                    sesion.getEncuestaActual().getTerminosV2Texto1().length() > 0 &&
                    sesion.getEncuestaActual().getTerminosV2Obligatorio1() == 1 &&
                    txtTycV2Valor1.length() == 0) {

                pendiente = true;
                terminoObligatorioID = 1;
                textoTermino = procesaCadenaTerminos(
                        sesion.getEncuestaActual().getTerminosV2Texto1(),
                        sesion.getEncuestaActual().getTerminosV2InicioHipervinculo1(),
                        sesion.getEncuestaActual().getTerminosV2FinHipervinculo1());
            }

            else if (sesion.getEncuestaActual().getTerminosV2Texto2() != null &&
                    sesion.getEncuestaActual().getTerminosV2Texto2().length() > 0 &&
                    sesion.getEncuestaActual().getTerminosV2Obligatorio2() == 1 &&
                    txtTycV2Valor2.length() == 0) {

                pendiente = true;
                terminoObligatorioID = 2;
                textoTermino = procesaCadenaTerminos(
                        sesion.getEncuestaActual().getTerminosV2Texto2(),
                        sesion.getEncuestaActual().getTerminosV2InicioHipervinculo2(),
                        sesion.getEncuestaActual().getTerminosV2FinHipervinculo2());
            }

            valido = !pendiente;

            if (!valido) {
                AlertDialog.Builder alertOmitirDatosBuilder = new AlertDialog.Builder(context);
                alertOmitirDatosBuilder.setCancelable(false);

                switch (idioma) {
                    case 0 :
                        alertOmitirDatosBuilder.setMessage("Por favor, selecciona una opción para: \"" + textoTermino + "\"");
                        textoBtnOK = "Acepto";
                        textoBtnCancel = "No acepto";
                        titulo = "Término Obligatorio";
                        break;
                    case 1 :
                        alertOmitirDatosBuilder.setMessage("Please select an option for: \"" + textoTermino + "\"");
                        textoBtnOK = "I accept";
                        textoBtnCancel = "I do not accept";
                        titulo = "Mandatory Term";

                        break;
                    case 2 :
                        alertOmitirDatosBuilder.setMessage("Por favor, selecione uma opção para: \"" +
                                textoTermino + "\"");
                        textoBtnOK = "Aceito";
                        textoBtnCancel = "Não aceito";
                        titulo = "Término Obrigatório";

                        break;
                }

                alertOmitirDatosBuilder.setTitle(titulo);

                final int finalTerminoObligatorioID = terminoObligatorioID;
                alertOmitirDatosBuilder.setPositiveButton(textoBtnOK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        CheckBox chkTycV2OpcionPub =
                                finalTerminoObligatorioID == 1 ? chkTycV2Opcion1 : chkTycV2Opcion2;
                        EditText txtTycV2ValorPub =
                                finalTerminoObligatorioID == 1 ? txtTycV2Valor1 : txtTycV2Valor2;

                        chkTycV2OpcionPub.setChecked(true);
                        txtTycV2ValorPub.setText(String.valueOf(1));


                        if (respuestaActual == null) respuestaActual = new RespuestaDTO();

                        if (finalTerminoObligatorioID == 1) {
                            respuestaActual.setTerminosV2idCheckbox1(
                                    sesion.getEncuestaActual().getTerminosV2Id1());
                            respuestaActual.setTerminosV2valor1(1);
                        }
                        else {
                            respuestaActual.setTerminosV2idCheckbox2(
                                    sesion.getEncuestaActual().getTerminosV2Id2());
                            respuestaActual.setTerminosV2valor2(1);
                        }

                        if (finalTerminoObligatorioID == 1) {
                            if (sesion.getEncuestaActual().getTerminosV2Texto2() != null &&
                                    sesion.getEncuestaActual().getTerminosV2Texto2().length() > 0 &&
                                    sesion.getEncuestaActual().getTerminosV2Obligatorio2() == 0 &&
                                    txtTycV2Valor2.length() == 0) {

                                chkTycV2Opcion2.setChecked(false);
                                txtTycV2Valor2.setText(String.valueOf(0));

                                respuestaActual.setTerminosV2idCheckbox2(
                                        sesion.getEncuestaActual().getTerminosV2Id2());
                                respuestaActual.setTerminosV2valor2(0);
                            }
                        }
                        else {
                            if (sesion.getEncuestaActual().getTerminosV2Texto1() != null &&
                                    sesion.getEncuestaActual().getTerminosV2Texto1().length() > 0 &&
                                    sesion.getEncuestaActual().getTerminosV2Obligatorio1() == 0 &&
                                    txtTycV2Valor1.length() == 0) {
                                chkTycV2Opcion1.setChecked(false);
                                txtTycV2Valor1.setText(String.valueOf(0));

                                respuestaActual.setTerminosV2idCheckbox1(
                                        sesion.getEncuestaActual().getTerminosV2Id1());
                                respuestaActual.setTerminosV2valor1(0);
                            }
                        }
                        arg0.dismiss();
                    }
                });

                alertOmitirDatosBuilder.setNegativeButton(textoBtnCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        EditText txtTycV2ValorPriv =
                                finalTerminoObligatorioID == 1 ? txtTycV2Valor1 : txtTycV2Valor2;
                        CheckBox chkTycV2OpcionPriv =
                                finalTerminoObligatorioID == 1 ? chkTycV2Opcion1 : chkTycV2Opcion2;

                        chkTycV2OpcionPriv.setChecked(false);
                        txtTycV2ValorPriv.setText(String.valueOf(0));


                        if (respuestaActual == null) respuestaActual = new RespuestaDTO();

                        if (finalTerminoObligatorioID == 1) {
                            respuestaActual.setTerminosV2idCheckbox1(
                                    sesion.getEncuestaActual().getTerminosV2Id1());
                            respuestaActual.setTerminosV2valor1(0);
                        }
                        else {
                            respuestaActual.setTerminosV2idCheckbox2(
                                    sesion.getEncuestaActual().getTerminosV2Id2());
                            respuestaActual.setTerminosV2valor2(0);
                        }

                        if (finalTerminoObligatorioID == 1) {
                            if (sesion.getEncuestaActual().getTerminosV2Texto2() != null &&
                                    sesion.getEncuestaActual().getTerminosV2Texto2().length() > 0 &&
                                    sesion.getEncuestaActual().getTerminosV2Obligatorio2() == 0 &&
                                    txtTycV2Valor2.length() == 0) {

                                chkTycV2Opcion2.setChecked(false);
                                txtTycV2Valor2.setText(String.valueOf(0));

                                respuestaActual.setTerminosV2idCheckbox2(
                                        sesion.getEncuestaActual().getTerminosV2Id2());
                                respuestaActual.setTerminosV2valor2(0);
                            }
                        }
                        else {
                            if (sesion.getEncuestaActual().getTerminosV2Texto1() != null &&
                                    sesion.getEncuestaActual().getTerminosV2Texto1().length() > 0 &&
                                    sesion.getEncuestaActual().getTerminosV2Obligatorio1() == 0 &&
                                    txtTycV2Valor1.length() == 0) {
                                chkTycV2Opcion1.setChecked(false);
                                txtTycV2Valor1.setText(String.valueOf(0));

                                respuestaActual.setTerminosV2idCheckbox1(
                                        sesion.getEncuestaActual().getTerminosV2Id1());
                                respuestaActual.setTerminosV2valor1(0);
                            }
                        }
                        arg0.dismiss();
                    }
                });

                alertaOmitirDatos = alertOmitirDatosBuilder.create();
                alertaOmitirDatos.show();
            }

            if (!pendiente) {

                if (respuestaActual == null) respuestaActual = new RespuestaDTO();


                if (sesion.getEncuestaActual().getTerminosV2Texto1() != null &&
                        sesion.getEncuestaActual().getTerminosV2Texto1().length() > 0 &&
                        sesion.getEncuestaActual().getTerminosV2Obligatorio1() == 0 &&
                        txtTycV2Valor1.length() == 0) {

                    txtTycV2Valor1.setText(String.valueOf(0));

                    respuestaActual.setTerminosV2idCheckbox1(
                            sesion.getEncuestaActual().getTerminosV2Id1());
                    respuestaActual.setTerminosV2valor1(0);
                    chkTycV2Opcion1.setChecked(false);
                }
                if (sesion.getEncuestaActual().getTerminosV2Texto2() != null &&
                        sesion.getEncuestaActual().getTerminosV2Texto2().length() > 0 &&
                        sesion.getEncuestaActual().getTerminosV2Obligatorio2() == 0 &&
                        txtTycV2Valor2.length() == 0) {

                    txtTycV2Valor2.setText(String.valueOf(0));

                    respuestaActual.setTerminosV2idCheckbox2(
                            sesion.getEncuestaActual().getTerminosV2Id2());
                    respuestaActual.setTerminosV2valor2(0);
                    chkTycV2Opcion2.setChecked(false);
                }
            }

            return valido;
        }

        // Returns the hyperlinked part of the terms text when its bounds are valid, else the whole text
        protected String procesaCadenaTerminos(String textoT, int hiperIni, int hiperFin) {
            // A link start of 0 counts as invalid here and returns the whole text. Example:
            // "Acepto la política" with bounds 10 and 18 gives "política".
            if (hiperIni > 0 && hiperFin > 0 && hiperFin <= textoT.length() &&
                    hiperIni < hiperFin) {
                return textoT.substring(hiperIni, hiperFin);
            }
            else {
                return textoT;
            }
        }
    }


    /**
     * Ends the answer on the farewell: saves it (once: the answer is cleared) and schedules the
     * restart after timeoutReinicio seconds.
     */
    private void terminarRespuesta(EncuestaDTO encuesta) {
        guardaRespuestaActual();
        respuestaActual = null;
        handler.removeCallbacks(reiniciaEncuestaRunnable);
        // Example: a timeoutReinicio of 15 gives 15000 ms.
        handler.postDelayed(reiniciaEncuestaRunnable, (encuesta.getTimeoutReinicio()) * 1000);
    }

    /**
     * The comment box: the type page, with the survey's own buzones or the standard buttons and a
     * skip, then the text page, whose title the chosen type writes. directoSug is the survey's
     * "straight to suggestion" (getDirectoSug() == 1): no type page, and ComentarClickListener
     * stores the comment as a suggestion.
     */
    private void agregarBloqueComentario(EncuestaDTO encuesta) {
        // Set before the buzon check, so every build resets it, even without a comment box.
        directoSug = encuesta.getDirectoSug() == 1;
        if (!encuesta.isBuzon()) {
            return;
        }
        View texto = sharedInflater.inflate(R.layout.pagina_comentario, layoutContenedor, false);
        TextView titulo = texto.findViewById(R.id.tituloComentario);
        configurarTextoFormularioComentario(encuesta, titulo);
        if (!directoSug) {
            // The type page is laid out as a question page: its text and a row of buttons.
            View tipo = sharedInflater.inflate(R.layout.pagina_pregunta, layoutContenedor, false);
            ((TextView) tipo.findViewById(R.id.preguntaTxt)).setText(Html.fromHtml(ValidadorUtil.nullToEmpty(encuesta.getPreguntaBuzon())));
            LinearLayout botones = tipo.findViewById(R.id.opcionesLayout);
            // The survey's own buzones replace the standard buttons whenever it has any.
            if (encuesta.getItemsBuzon().length > 0) {
                crearBuzonesPersonalizados(encuesta, botones, titulo);
            } else {
                crearBotonesEstandarDinamicos(encuesta, botones, titulo);
            }
            agregarPagina(tipo, null);
        }
        EditText comentario = texto.findViewById(R.id.txtComentario);
        comentario.addTextChangedListener(sharedWatcher);
        comentario.setOnFocusChangeListener(new OnFocusTextComentarioListener(this, sharedLinearLogo,
                texto.findViewById(R.id.botonesLayout1), texto.findViewById(R.id.botonesLayout2)));
        // Both button bars send. Both skips advance one page to the next block without storing a
        // comment.
        for (int id : new int[]{R.id.btnComentarForm1, R.id.btnComentarForm2}) {
            texto.findViewById(id).setOnClickListener(new ComentarClickListener(comentario));
        }
        for (int id : new int[]{R.id.btnOmitirComentarioForm1, R.id.btnOmitirComentarioForm2}) {
            texto.findViewById(id).setOnClickListener(new AvanzarClickListener(1));
        }
        agregarPagina(texto, null);
    }

    /**
     * The open questions, in their order, one row each (its text and its field). The initial ones
     * go on the welcome text page, which then starts with its own button; the others on the
     * open-fields page, with the terms V2 and the signature blocks. That page saves with
     * Responder, or moves on with what was given with Omitir. Initial fields are saved when the
     * welcome is left, so the page's listeners get only the page's fields.
     */
    private void agregarBloqueCamposAbiertos(EncuestaDTO encuesta) {
        ArrayList<PreguntaAbiertaDTO> preguntas = new ArrayList<>(Arrays.asList(encuesta.getPreguntasAbiertas()));
        Collections.sort(preguntas, (a, b) -> a.getOrden() - b.getOrden());
        // Only a text welcome takes initial fields; with an image welcome or no welcome they go on
        // the open-fields page.
        boolean bienvenidaTexto = encuesta.isBienvenida() && encuesta.getTipoBienvenida() != 2;
        TableLayout iniciales = new TableLayout(this);
        View pagina = sharedInflater.inflate(R.layout.pagina_campos_abiertos, layoutContenedor, false);
        TableLayout tabla = pagina.findViewById(R.id.tablaCampos);
        ArrayList<CamposAbiertosLayoutInterface> camposPagina = new ArrayList<>();
        for (PreguntaAbiertaDTO pregunta : preguntas) {
            CamposAbiertosLayoutInterface campo = crearCampoAbierto(pregunta);
            campo.setFocusListener(new OnFocusCamposAbiertosListener(campo));
            // Every field joins camposAbiertos, wherever it is placed.
            camposAbiertos.add(campo);
            TableRow fila = new TableRow(this);
            TextView etiqueta = new TextView(this);
            etiqueta.setText(pregunta.getPregunta());
            fila.addView(etiqueta);
            fila.addView(campo.getView());
            if (pregunta.isCampoInicial() && bienvenidaTexto) {
                iniciales.addView(fila);
            } else {
                tabla.addView(fila);
                camposPagina.add(campo);
            }
        }
        if (iniciales.getChildCount() > 0) {
            // With a text welcome, page 0 is that welcome page. Its tap listener is removed so
            // that touching a field does not advance, and Comenzar validates instead.
            LinearLayout bienvenida = (LinearLayout) listaVistas.get(0).getLayout();
            bienvenida.setOnClickListener(null);
            bienvenida.addView(iniciales);
            Button comenzar = new Button(this);
            comenzar.setText(R.string.comenzar);
            comenzar.setOnClickListener(new AvanzarBienvenidaCampoInicial(camposAbiertos));
            bienvenida.addView(comenzar);
        }
        // Without non-initial fields no page is added, and id_vista_campos_abiertos stays -1.
        if (camposPagina.isEmpty()) {
            return;
        }
        ((TextView) pagina.findViewById(R.id.camposTxt)).setText(Html.fromHtml(ValidadorUtil.nullToEmpty(encuesta.getPreguntaCampos())));
        CheckBox chkTycV2Opcion1 = pagina.findViewById(R.id.chkTycV2Opcion1);
        CheckBox chkTycV2Opcion2 = pagina.findViewById(R.id.chkTycV2Opcion2);
        EditText txtTycV2Valor1 = pagina.findViewById(R.id.txtTycV2Valor1);
        EditText txtTycV2Valor2 = pagina.findViewById(R.id.txtTycV2Valor2);
        chkTycV2Opcion1.setOnCheckedChangeListener(new TerminosCheckbox1Listener(this, txtTycV2Valor1, encuesta, sesion, txtTycV2Valor2, chkTycV2Opcion2));
        chkTycV2Opcion2.setOnCheckedChangeListener(new TerminosCheckbox2Listener(this, txtTycV2Valor2, encuesta, sesion, txtTycV2Valor1, chkTycV2Opcion1));
        // A term without text is hidden.
        configurarTerminos(chkTycV2Opcion1, ValidadorUtil.nullToEmpty(encuesta.getTerminosV2Texto1()), encuesta.getTerminosV2Obligatorio1(),
                encuesta.getTerminosV2InicioHipervinculo1(), encuesta.getTerminosV2FinHipervinculo1(), encuesta.getTerminosV2Url1());
        configurarTerminos(chkTycV2Opcion2, ValidadorUtil.nullToEmpty(encuesta.getTerminosV2Texto2()), encuesta.getTerminosV2Obligatorio2(),
                encuesta.getTerminosV2InicioHipervinculo2(), encuesta.getTerminosV2FinHipervinculo2(), encuesta.getTerminosV2Url2());
        pagina.findViewById(R.id.btnResponderCampos).setOnClickListener(new GuardarCamposAbiertosClickListener(camposPagina, this));
        pagina.findViewById(R.id.btnOmitirCampos).setOnClickListener(new AvanzaDatosContactoClickListener(1, camposPagina, this));
        // The index is read before agregarPagina adds the page, so it equals the page's position.
        id_vista_campos_abiertos = listaVistas.size();
        agregarPagina(pagina, null);
    }

    /**
     * The field of an open question. Nothing in the survey names an adapter, so the question's
     * html (its name for the field) picks one: "rut", "sexo", "siono", "telefono" and
     * "telefono9dig" (telephone), "numerico", "boleta" and "dni8dig" (digits only),
     * "tipoTrabajador". Any other is a text (tipoPregunta 0 and 1) or a list (2 and 4).
     */
    private CamposAbiertosLayoutInterface crearCampoAbierto(PreguntaAbiertaDTO pregunta) {
        // A null html is treated as "" and takes the default branch.
        switch (ValidadorUtil.nullToEmpty(pregunta.getHtml())) {
            case "rut":
                return new RutAdapter(this, pregunta, sharedWatcher);
            case "sexo":
                return new SexoAdapter(this, pregunta);
            case "siono":
                return new SionoAdapter(this, pregunta);
            case "telefono":
            case "telefono9dig":
                return new TelefonoAdapter(this, pregunta, sharedWatcher);
            case "numerico":
                return new NumericoAdapter(this, pregunta, sharedWatcher);
            case "boleta":
            case "dni8dig":
                return new NumeroBoletaAdapter(this, pregunta, sharedWatcher);
            case "tipoTrabajador":
                return new TipoTrabajadorAdapter(this, pregunta);
            default:
                if (pregunta.getTipoPregunta() == 2 || pregunta.getTipoPregunta() == 4) {
                    return new ListaAdapter(this, pregunta, new OnItemSelectedListener());
                }
                return new TextoAdapter(this, pregunta, sharedWatcher);
        }
    }
}
