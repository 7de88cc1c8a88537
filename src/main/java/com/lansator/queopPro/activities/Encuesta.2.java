package com.lansator.queopPro.activities;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.debug.ViewServer;
import com.lansator.queopPro.dialogs.MisDatosDialogFragment;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.emiters.KeepAliveEmiter;
import com.lansator.queopPro.emiters.ResubirInfoEmiter;
import com.lansator.queopPro.helper.Autoupdater;
import com.lansator.queopPro.helper.BloqueoHelper;
import com.lansator.queopPro.helper.EventInput;
import com.lansator.queopPro.helper.LanguageHelper;
import com.github.gcacace.signaturepad.views.SignaturePad;

/**
 * Actividad que presenta y gestiona la realización de encuestas.
 */
public class Encuesta extends AppCompatActivity implements PdfRendererDialogFragment.OnPdfInteractionListener {

    /**
     * Created with the constructing thread's Looper, so every runnable posted here runs on that
     * thread. onDestroy removes the pending ones.
     */
    private Handler handler = new Handler();

    private SignaturePad mSignaturePad;
    private Button btnLimpiaFirma;
    private boolean usaFirmaCampoAbierto, esFirmaObligatoria;

    private Session sesion;

    private boolean permitePausarApp;

    /**
     * Static, so one Autoupdater reference is shared by every instance of this activity. Each
     * update request replaces it.
     */
    private static Autoupdater updater;

    /**
     * Clears the movement flags only while the activity is still alive. isDestroyed() exists only
     * from API 17, so older devices are checked with isFinishing() alone. The short-circuit keeps
     * isDestroyed() from being called there.
     */
    private final Runnable animacionFallbackRunnable = () -> {
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            Log.w("ANIMACION", "Fallback ejecutado - limpiando esEnMovimiento");
            esEnMovimiento = false;
            timestampInicioAnimacion = 0;
        }
    };

    private ReiniciaEncuestaRunnable reiniciaEncuestaRunnable = new ReiniciaEncuestaRunnable();

    private EncenderPantallaRunnable encenderPantallaRunnable = new EncenderPantallaRunnable();

    // Instanciamos el emisor
    private KeepAliveEmiter kae = new KeepAliveEmiter(this);
    private ResubirInfoEmiter rie = new ResubirInfoEmiter(this);

    /**
     * Volatile so that the fallback runnable's reset to false and 0 is seen by any thread that
     * reads these fields, without locking.
     */
    private volatile boolean esEnMovimiento = false;
    private volatile long timestampInicioAnimacion = 0;

    private Button bloquearAppBtn, desbloquearAppBtn;
    private Button botonSiguietenCA;
    private BloqueoHelper bloqueoHelper;

    // Variables para gestión del menú
    private boolean menuEstaVisible = false;

    /**
     * Rebuilds the signature state from the current survey. Both flags start false on every call.
     * esFirmaObligatoria can only become true when the signature area is shown.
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
        // If the layout has no signature_pad view, mSignaturePad is null here. The resulting
        // exception is swallowed and setup continues.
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
            // Only the exact string "1" shows the signature area. Any other value hides it. If any
            // call in this block throws, the layout keeps its current visibility and
            // usaFirmaCampoAbierto stays false.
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
            btnLimpiaFirma = (Button) findViewById(R.id.botonLimpiaFirma);
            btnLimpiaFirma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSignaturePad.clear();
                }
            });
            // Read only when the signature area is in use. Otherwise it keeps the false set above.
            esFirmaObligatoria = encuestaActual.isObligatorioFirmaCliente();
        }
    }

    /**
     * Stops both emitters. It also resets permitePausarApp, so a true value set just before
     * launching settings, the screensaver or the updater lasts for one pause only.
     */
    protected void onPause() {
        kae.stop();
        rie.stop();

        System.out.println("Vamos a pausar");
        System.out.println("onPause");

        permitePausarApp = false;

        super.onPause();
    }


    /**
     * Restarts the emitters. onStart also calls run() on both, so a fresh start calls run() twice
     * per emitter, in opposite orders.
     */
    protected void onResume() {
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


    /**
     * Removes every runnable still queued on the handler so none of them runs against a destroyed
     * activity. It then resets the animation flags directly, because the fallback that would clear
     * them has just been removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.bloqueoHelper != null)
            this.bloqueoHelper.desbloqueaScroll();
        handler.removeCallbacks(reiniciaEncuestaRunnable);
        handler.removeCallbacks(encenderPantallaRunnable);
        // Limpiar cualquier callback pendiente de reseteo de animación
        handler.removeCallbacks(animacionFallbackRunnable);
        esEnMovimiento = false;
        timestampInicioAnimacion = 0;

        // The language is applied only when a user is in the session.
        if (sesion.getUsuario() != null) {
            LanguageHelper.applyLanguage(this, sesion.getUsuario().getIdioma());
        }

        ViewServer.get(this).removeWindow(this);

    }

    /**
     * The next button is shown only in landscape and hidden only in portrait. Any other
     * orientation value leaves it as it was.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (botonSiguietenCA != null) {
                botonSiguietenCA.setVisibility(View.VISIBLE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (botonSiguietenCA != null) {
                botonSiguietenCA.setVisibility(View.GONE);
            }
        }
    }


    /**
     * While the session is locked, Back opens the unlock flow instead of leaving the activity.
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
     * Closing the menu in either way returns the screen to full-screen mode.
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
     * The cases before default run whether or not the app is locked. Options under default depend
     * on the lock. When locked, only the screensaver is allowed and anything else asks to unlock.
     * Returns true for every item.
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
                // The info dialog closes itself after 5 seconds. The version dialog further down
                // closes after 12 seconds.
                handler.postDelayed(cerrarDialogo, 5000);

                break;
            case R.id.versionApp:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                // If the package lookup fails, the array entries not yet set stay null and are
                // passed to the format as they are. Constantes.medio is set only after both
                // lookups succeed.
                Object[] objArray2 = new Object[3];
                try {
                    objArray2[0] = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                    objArray2[1] = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
                    objArray2[2] = Constantes.medio;
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
                // The Object[] is passed as the varargs array itself, so its three entries fill
                // the format arguments in order.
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
                handler.postDelayed(cerrarDialogo2, 12000);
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
                            permitePausarApp = true;
                            modoPantallaCompleta(true);
                            Intent i2 = new Intent(android.provider.Settings.ACTION_SETTINGS);
                            startActivityForResult(i2, 0);
                            break;
                        case R.id.actualizarApp:

                            permitePausarApp = true;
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
                handler.postDelayed(cerrarDialogo, 5000);
                break;
            }
            case 3: {
                FragmentManager fragmentManager = this.getFragmentManager();
                MisDatosDialogFragment misDatosDialog = new MisDatosDialogFragment();
                misDatosDialog.show(fragmentManager, "tagMisDatos");
                break;
            }
            case 4:
                bloquearApp();
                // Assumes both lock buttons have been bound. It swaps which one is visible to
                // match the new state.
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
                handler.postDelayed(cerrarDialogo2, 12000);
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
                // The stored password is read once, when the dialog is built. A later change to
                // the login is not seen by this dialog.
                final String passStored = ((Session) getApplicationContext()).getLogin().getPass();

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
                builderSingle.setView(view2);
                builderSingle.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The comparison trims the input and ignores case, so " ABC " matches
                        // "abc". On a mismatch the dialog closes and nothing else happens.
                        if (texto.getText().toString().trim().equalsIgnoreCase(passStored)) {
                            bloqueaApp(false);
                            ocultarTeclado();
                            // permitePausarApp is set before settings opens, so the pause that
                            // follows sees it as true.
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
                    // This dialog also closes itself after 12 seconds, whether or not anything was
                    // typed.
                    handler.postDelayed(cerrarDialogo3, 12000);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return seleccionItemMenu(item);
    }

    private void activaDialogoProtectorPantalla() {
        View view2 = this.getLayoutInflater().inflate(R.layout.input_protector_layout, null);

        final TextView texto = (TextView) view2.findViewById(R.id.passwordDesbloquearAppTxt);

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setView(view2);
        builderSingle.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ocultarTeclado();
                Session session = (Session) getApplicationContext();
                // The same trimmed, case-insensitive comparison, here against the screensaver key.
                // A wrong key just closes the dialog.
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
     * Both events share the start time t1. The up event is stamped 3000 ms later, so the injected
     * touch at (0,0) with pressure 1.0 lasts 3 seconds. Any exception is only logged.
     */
    private void accionReinicioTablet() {
        try {
            long t1 = SystemClock.uptimeMillis();
            KeyEvent down = new KeyEvent(t1, t1, KeyEvent.ACTION_DOWN, 3,
                    0, 0, 0, 0, 0);

            long t2 = t1 + 3000;
            KeyEvent up = new KeyEvent(t2, t2, KeyEvent.ACTION_UP, 3,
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
        // Set before starting the screensaver so that the pause caused by the new activity sees it
        // as true.
        permitePausarApp = true;
        Intent myIntent = new Intent(this, ProtectorPantalla.class);
        this.startActivity(myIntent);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Scroll is unlocked on every stop, not only on destroy.
        if (this.bloqueoHelper != null)
            this.bloqueoHelper.desbloqueaScroll();

    }

    // Genera un drawable con el texto centrado sobre la imagen de marca del botón
    private Drawable getDrawerThumbText(int ancho, int alto, String texto) {
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marca_boton),
                ancho + 6, alto + 6, true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        // Density is cast to int before multiplying. At density 1.5 the text size is 1*20 = 20 px,
        // and at 2.0 it is 40 px.
        paint.setTextSize((int) getResources().getDisplayMetrics().density * 20);
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(bitmap);
        Rect bounds = new Rect();
        paint.getTextBounds(texto, 0, texto.length(), bounds);
        int altoTexto = bounds.height();
        int anchoTexto = bounds.width();
        // Integer centering uses the measured text bounds. For a 106 px bitmap and 40 px of text,
        // x = 53 - 20 = 33. y puts the baseline half the text height below the middle.
        canvas.drawText(texto, bitmap.getWidth() / 2 - anchoTexto / 2, bitmap.getHeight() / 2 + altoTexto / 2, paint);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setAntiAlias(true);
        return drawable;
    }

    /**
     * Holds the dialog so that a delayed post can dismiss it later.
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

    /**
     * Any exception from dismiss() is swallowed, for example when the dialog's window is already
     * gone by the time the delayed post runs.
     */
    private void ocultarCuadroDialogo(AlertDialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }

    }

    /**
     * Unlike ocultarCuadroDialogo, exceptions from dismiss() propagate to the caller here.
     */
    private void ocultarFragmentoDialogo(android.app.DialogFragment dialog) {
        dialog.dismiss();
    }

}
