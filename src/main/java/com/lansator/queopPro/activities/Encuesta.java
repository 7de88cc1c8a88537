package com.lansator.queopPro.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.controller.EncuestaRemoteController;
import com.lansator.queopPro.debug.ViewServer;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.PreguntaEncuestaDTO;
import com.lansator.queopPro.dto.RedirectFSRDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.emiters.KeepAliveEmiter;
import com.lansator.queopPro.emiters.ResubirInfoEmiter;
import com.lansator.queopPro.helper.Autoupdater;
import com.lansator.queopPro.helper.BloqueoHelper;
import com.lansator.queopPro.helper.Fraccion;
import com.lansator.queopPro.helper.LanguageHelper;
import com.lansator.queopPro.helper.RootUtils;
import com.lansator.queopPro.helper.ScreenHelper;
import com.lansator.queopPro.interfaces.CamposAbiertosLayoutInterface;
import com.lansator.queopPro.interfaces.LayoutEncuestaAdapterInterface;
import com.lansator.queopPro.receivers.NetworkStateReceiver;
import com.lansator.queopPro.receivers.OnScreenOffReceiver;
import com.lansator.queopPro.services.KioskService;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Survey screen in kiosk mode: pins the task, keeps the screen awake, hides system bars and
 * reapplies those locks whenever focus returns. Any touch, key press or PDF interaction sets
 * hayMovimiento to mark the user as active.
 */
public class Encuesta extends AppCompatActivity implements PdfRendererDialogFragment.OnPdfInteractionListener  {


    public void setListaRedireccion(RedirectFSRDTO[] redireccion) {
        // Only the array is cloned, so later changes to the caller's array don't change this list,
        // but the elements are shared. A null argument throws here, and onCreate catches that,
        // leaving the previous list in place.
        this.listaRedireccion = redireccion.clone();
    }

    /**
     * Returns a clone of the entry whose button id matches, or null when nothing matches or no
     * list was set. With duplicate ids the loop does not stop early, so the last match wins.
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
     * presentaMenu is cleared one second later, and only if it was set when this was called. Each
     * call posts its own delayed task.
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

    public boolean isMenuVisible() {
        return menuEstaVisible;
    }

    /**
     * Registra actividad del usuario cuando hace tap en la pantalla.
     * @param ev evento de pulsación
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Set before normal dispatch, so a touch counts as activity even when a child view
        // consumes it.
        hayMovimiento = true;
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back after dialogs or after the user swipes the system bars in, so the
        // scroll block and fullscreen are applied again each time.
        if(hasFocus) {
            reaplicarBloqueos();
        }
    }

    @Override
    public void onPdfModalInteraction() {
        hayMovimiento = true;
    }

    private OnScreenOffReceiver onScreenOffReceiver;

    public void modoPantallaCompleta(boolean visible) {
        modoPantallaCompletaCamposAbiertos = visible;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Constantes.PREF_SUPER_FULLSCREEN, visible);
        // commit() writes to disk on this thread before returning.
        editor.commit();
    }

    /**
     * Configura la vista con FullScreen (permite ocultar la barra de notficaciones de Android)
     */
    public void hideSystemUI() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean siE = prefs.getBoolean(Constantes.PREF_SUPER_FULLSCREEN,true);

            // FLAG_FULLSCREEN is set on both paths. The root check only changes which system UI
            // flags are used.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if(RootUtils.esDispositivoRooteado()) {
                if (Build.VERSION.SDK_INT < 19) {
                    getWindow().getDecorView().setSystemUiVisibility(View.GONE);
                }
                View decorView = getWindow().getDecorView();
                // With IMMERSIVE_STICKY a swipe shows the bars for a moment and they hide again
                // without this method being called.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
                decorView.setFitsSystemWindows(true);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) actionBar.hide();
            }else{
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View decorView = getWindow().getDecorView();
                // Same as the rooted path plus LOW_PROFILE, which dims whatever bars stay visible.
                int uiOptions3 = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN// hide status bar
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                decorView.setSystemUiVisibility(uiOptions3);

                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) actionBar.hide();
                decorView.setFitsSystemWindows(true);
            }

    }

    private void registerKioskModeScreenOffReceiver() {
        // Only ACTION_SCREEN_OFF is delivered to the receiver. Exceptions from unregistering and
        // registering are swallowed.
        final IntentFilter filter = new IntentFilter(android.content.Intent.ACTION_SCREEN_OFF);
        onScreenOffReceiver = new OnScreenOffReceiver();
        try {
            unregisterReceiver(onScreenOffReceiver);
        }catch(Exception e){}
        try {
            registerReceiver(onScreenOffReceiver, filter);
        }catch(Exception e){}
    }

    private void startKioskService() {
        Log.i("Kiosko","PACKAGE NAME: " + getApplicationContext().getPackageName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        // The kiosk flag is saved before the running check, so it is stored even when the service
        // is already up.
        editor.putBoolean(Constantes.PREF_KIOSK_MODE, true);
        editor.commit();
        boolean running = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Since Android 8 getRunningServices lists only this app's own services, which covers
        // KioskService. The service is started only when no running instance is found, so
        // onStartCommand is not triggered again.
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
        // Lock task mode exists from Lollipop. On older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (lockPantalla) {
                try {
                    // En Android >= 6 solo se fija si la pantalla aun no esta fijada
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        startLockTask();
                        Log.i("POLICY", "Solicitud de fijar pantalla enviada.");
                    } else {
                        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        // Starting is skipped when the task is already pinned or locked, so
                        // repeated calls on focus or create don't issue a new request.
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
                        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        // Stopping happens only when some lock task mode is active. Any exception
                        // is logged and not rethrown.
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

    private void reaplicarBloqueos() {
        // The helper is created on first use and reused after that.
        if (bloqueoHelper == null) {
            bloqueoHelper = new BloqueoHelper();
        }
        bloqueoHelper.bloqueaScroll((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE), this,
                getResources(), this);
        if (Constantes.fullScreenEnabled) {
            // The preference is set to false before hideSystemUI runs.
            modoPantallaCompleta(false);
            hideSystemUI();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cachedMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(cachedMetrics);
        Log.w("VERSION", "" + Build.VERSION.SDK_INT);
        referenciaDesbloqueo = 0;
        // The pin request runs before the session check, so it is sent even when the screen then
        // goes back to Login.
        bloqueaApp(true);
        permitePausarApp = false;
        sesion = (Session) getApplication();
        if (sesion.getUsuario() != null && sesion.getEncuestaActual() != null) {
            bundle = getIntent().getExtras();
            registerKioskModeScreenOffReceiver();
            startKioskService();
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakelock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, Constantes.etiquetaWakeUp);
            // Without reference counting, one release() frees the lock however many times
            // acquire() ran. EncenderPantallaRunnable depends on this for its release and acquire
            // cycle.
            wakelock.setReferenceCounted(false);
            // No timeout is given, so the lock stays held until released.
            wakelock.acquire();
            LayoutInflater inflater = LayoutInflater.from(this);

            // Lee el identificador del medio guardado en el almacenamiento interno
            File file = new File(getFilesDir(), Constantes.fileIdentificador);
            StringBuilder texto = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String linea;
                // Lines are joined with newlines and only the outer whitespace is trimmed. A file
                // with several lines keeps its inner line breaks in medio.
                while ((linea = reader.readLine()) != null) {
                    texto.append(linea);
                    texto.append("\n");
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Constantes.medio = texto.toString().trim();

            fullEncuestaLayout = (FrameLayout) inflater.inflate(R.layout.encuesta_full_layout, null);
            setContentView(fullEncuestaLayout);
            encuestaFrameLayout = (FrameLayout) inflater.inflate(R.layout.encuesta_layout, null);
            layoutContenedor = (LinearLayout) encuestaFrameLayout.findViewById(R.id.contenidoEncuesta);
            encuestaContainer = (LinearLayout) encuestaFrameLayout.findViewById(R.id.encuestaLinearLayout);
            encuestaContainer.setOnClickListener(new OnClickListenerHideKeyBoard());

            EncuestaDTO encuestaActual = sesion.getEncuestaActual();
            try {
                // A missing redirect list fails inside the clone and is caught. The survey still
                // loads without redirects.
                setListaRedireccion(encuestaActual.getRedirFSR());
            } catch (Exception e) {
                e.printStackTrace();
            }
            onPostCargaEncuesta(encuestaActual);
            LanguageHelper.applyLanguage(this, encuestaActual.getIdioma());

            // All three completion flags are reset before the async preparation starts, which sets
            // them again as it finishes.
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
            new NetworkStateReceiver().subirRespuesta(this);

            widthPixels = cachedMetrics.widthPixels;
            heightPixels = cachedMetrics.heightPixels;
            new Fraccion(widthPixels, heightPixels).simplificar();

            ViewServer.get(this).addWindow(this);
            configurarSignaturePad();
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    ScreenHelper.systemVisibilityChange(visibility);
                }
            });
            ScreenHelper.setOverscan(true, getApplicationContext(), getParent());

            // The update error toast is shown when the incoming extras carry contieneError equal
            // to 1.
            if (bundle.getInt("contieneError") == 1) {
                bundle.putInt("contieneError", 0);
                Toast.makeText(getApplicationContext(), R.string.update_error, Toast.LENGTH_LONG).show();
            }
            // Runs last, after the content view and the visibility listener are in place, so the
            // flags apply to the final window.
            hideSystemUI();
            return;
        }
        // Sin usuario o sin encuesta se vuelve al login
        Intent intent = new Intent(this, Login.class);
        // Clearing the task stops Back from returning to this screen without a session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    // Primary objects that contain widgets located in the layout xml.
    private Button volverBtn;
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

    public int NPS_DETRACTOR;
    public int NPS_NEUTRO;
    public int NPS_PROMOTOR;

    /**
     * Fixed defaults, while the plain NPS_ fields start at 0.
     */
    public int NPS_CARITA_DETRACTOR = 3;
    public int NPS_CARITA_NEUTRO = 8;
    public int NPS_CARITA_PROMOTOR = 10;

    /**
     * In milliseconds. The timeouts below are also in milliseconds, for example 300000 is 5
     * minutes and 12000 is 12 seconds.
     */
    private static final long MAX_DURACION_ANIMACION = 2000; // 2 segundos max
    private static long lastAutopdate;
    private static final int timeBienvenidaCampos = 300000;
    private static final int timeOutCerrarContra = 12000;
    private static final int timeOutCerrarVerEncuesta = 5000;
    private static final int timeOutNormal = 30000;
    private static final int timeoutAutoencendido = 5000;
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
    private boolean permitePausarApp;
    private int actual = 0;
    // Se indexa la cada 1 de las preguntas de una encuesta
    private ArrayList<LayoutEncuestaAdapterInterface> listaVistas = new ArrayList<>();
    private RespuestaDTO respuestaActual = null;

    private RedirectFSRDTO[] listaRedireccion;

    private ArrayList<CamposAbiertosLayoutInterface> camposAbiertos = new ArrayList<>();

    private SignaturePad mSignaturePad;
    private Button btnLimpiaFirma;
    private boolean usaFirmaCampoAbierto;
    private boolean esFirmaObligatoria;

    private boolean hayMovimiento = false;

    private Handler handler = new Handler();

    protected PowerManager.WakeLock wakelock;

    /**
     * Clears the animation flag and its timestamp only while the activity is alive. isDestroyed()
     * exists from API 17, so older versions check only isFinishing().
     */
    private final Runnable animacionFallbackRunnable = () -> {
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            android.util.Log.w("ANIMACION", "Fallback ejecutado - limpiando esEnMovimiento");
            esEnMovimiento = false;
            timestampInicioAnimacion = 0;
        }
    };

    private ReiniciaEncuestaRunnable reiniciaEncuestaRunnable = new ReiniciaEncuestaRunnable();
    private EncenderPantallaRunnable encenderPantallaRunnable = new EncenderPantallaRunnable();
    private KeepAliveEmiter kae = new KeepAliveEmiter(this);
    private ResubirInfoEmiter rie = new ResubirInfoEmiter(this);
    private FrameLayout encuestaFrameLayout;
    private FrameLayout fullEncuestaLayout;
    private LinearLayout layoutContenedor;
    private LinearLayout encuestaContainer;

    /**
     * Volatile so a value written on one thread is seen on another.
     */
    private volatile boolean esEnMovimiento = false;
    private volatile long timestampInicioAnimacion = 0;
    private boolean isProgresChangedNps = false;
    private boolean isSeleccionaBienvenida = false;
    private boolean isBienvenida = false;
    private boolean isCargoImagen = false;
    private AlertDialog alertaOmitirDatos = null;
    boolean swTerm = false;
    boolean swAvanzar = false;
    boolean esTimeout = true;


    private Button botonMenuVacio;
    private Button botonSiguietenCA;
    private LinearLayout sharedLinearLogo;
    private LayoutInflater sharedInflater;
    private int[] sharedOrdenComponentes;
    private Map<Integer, List<LinearLayout>> sharedMapaComponentes;
    private ArrayList<PreguntaEncuestaDTO> sharedPreguntasFinales;
    private PopupMenu menuEncuesta;
    private View viewMenuPopUp;
    private boolean presentaMenu = false;


    private boolean menuEstaVisible = false;
    private boolean hayClickEncuesta = false;

    private OnPressKeyListener sharedWatcher;

    private int id_vista_campos_abiertos = -1;
    private boolean presenta_vista_campos_abiertos = false;

    private boolean modoPantallaCompletaCamposAbiertos = false;
    private int valorNps = -1; // Variable global para guardar el valor

    private boolean esUltimoLayout = false;
    private String textoDespedidaGlobal = "";
    private boolean seMostroTerminosV1 = false;

    private boolean directoSug = false;
    private boolean npsPrimero = false;
    private boolean npsPrimeroActivado = false;
    private boolean moduloOrdenComponentesActivo = false;
    private boolean isNps = false;
    private int totalPreguntas = 0;
    private int controlNpsPrimeroAvance = 0;
    private boolean noRestarMostrar = false;

    /**
     * Repeats every 5000 ms while the menu is hidden. Once the menu is visible the run does not
     * reschedule, so the loop stops until something posts it again.
     */
    class EncenderPantallaRunnable implements Runnable {
        @Override
        public void run() {
            if(!menuEstaVisible) {
                if(Constantes.fullScreenEnabled) {
                    hideSystemUI();
                }
                // Releasing and acquiring again makes ACQUIRE_CAUSES_WAKEUP turn the screen back
                // on. A lock that is not held is left released.
                if(wakelock.isHeld()){
                    wakelock.release();
                    Log.w("EncenderPantalla", "Adquiriendo pantalla");
                    wakelock.acquire();
                }else{
                    Log.w("EncenderPantalla","La pantalla esta encendida");
                }
                // Removing pending copies first keeps at most one instance scheduled.
                handler.removeCallbacks(encenderPantallaRunnable);
                handler.postDelayed(encenderPantallaRunnable, 5000);
            }
        }
    }

    class ReiniciaEncuestaRunnable implements Runnable {
        @Override
        public void run() {
        reiniciaEncuesta();
        }
    }

    /**
     * Any change to watched text counts as user activity, the same as a touch.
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
     * Tapping the survey container outside an input hides the soft keyboard.
     */
    class OnClickListenerHideKeyBoard implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Log.w("CLICK", "click en OnClickListenerHideKeyBoard");
            ocultarTeclado();
        }
    }

    private boolean terminoReiniciarEncuesta = false; //controla si la encuesta ya termino de reinciarse
    private boolean terminoDescargaEncuesta = false; //controla si la encuesta ya termino de descargarse
    private boolean terminoActualizaDatos = false; //controla si los datos se estan actualizando

    private Bundle bundle;

    /*Validacion para verificar la respuesta de terminos y condiciones */
    private AlertDialog _dialogTerminos = null;

    public boolean esCuentaPesco = false;

    public boolean esCuentaPescoCR = false;

    /**
     * Rooted devices can install the update from here, so they get a yes or no prompt. Other
     * devices are only told whether an update exists.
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
                    // Not cancelable, so the user has to choose yes or no.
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
                    AlertDialog alertEmpleado = builder.create();
                    alertEmpleado.show();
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
                    AlertDialog alertEmpleado = builder.create();
                    alertEmpleado.show();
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
                    AlertDialog alertEmpleado = builder.create();
                    alertEmpleado.show();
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
                    AlertDialog alertEmpleado = builder.create();
                    alertEmpleado.show();
                }
            }
        }

    };

    /**
     * Silent check: installs right away only on rooted devices that have a new version, and does
     * nothing otherwise.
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


}
