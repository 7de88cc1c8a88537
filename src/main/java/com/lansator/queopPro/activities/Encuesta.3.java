package com.lansator.queopPro.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.TipoComentario;
import com.lansator.queopPro.controller.BloqueoApp;
import com.lansator.queopPro.controller.LoginController;
import com.lansator.queopPro.dbo.LogDBO;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.LogDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.dto.RespuestaPreguntaAbiertaDTO;
import com.lansator.queopPro.helper.ScreenHelper;
import com.lansator.queopPro.interfaces.CamposAbiertosLayoutInterface;
import com.lansator.queopPro.interfaces.LayoutEncuestaAdapterInterface;
import com.lansator.queopPro.services.EncuestaService;
import java.util.ArrayList;
import java.util.Calendar;

public class Encuesta extends AppCompatActivity implements PdfRendererDialogFragment.OnPdfInteractionListener {
    /**
     * Index of the current layout in listaVistas. 0 is the first layout.
     */
    private int actual = 0;
    private ArrayList<LayoutEncuestaAdapterInterface> listaVistas = new ArrayList<LayoutEncuestaAdapterInterface>();
    private RespuestaDTO respuestaActual = null;
    private Session sesion;
    private boolean permitePausarApp;
    private LinearLayout encuestaContainer;
    private Button menuBtn;
    private PopupMenu menuEncuesta;
    /**
     * Open-answer fields read on a timeout restart.
     */
    private ArrayList<CamposAbiertosLayoutInterface> camposAbiertos=new ArrayList<CamposAbiertosLayoutInterface>();
    // Indica si ha habido un movimiento en la encuesta desde la planificacion del ultimo reinicio.
    private boolean hayMovimiento = false;
    private Handler handler = new Handler();
    // Runnable que se ejecuta al terminar el timeout de la encuesta.
    private ReiniciaEncuestaRunnable reiniciaEncuestaRunnable = new ReiniciaEncuestaRunnable();
    private AlertDialog alertaOmitirDatos = null;
    // Indica si el reinicio fue por timeout
    boolean esTimeout = true;
    /**
     * Set when a restart finishes and the activity is about to close.
     */
    private boolean terminoReiniciarEncuesta = false;
    private boolean terminoDescargaEncuesta = false;
    private ProgressDialog progressDialog;
    private AlertDialog _dialogTerminos = null;
    private boolean hayClickEncuesta = false;
    private Bundle bundle;
    /**
     * Selects the longer timeoutReinicio delay for the next restart.
     */
    private boolean esUltimoLayout = false;
    private boolean seMostroTerminosV1 = false;

    /**
     * Asks for the session password before leaving for the survey list. A wrong password closes
     * the dialog with no message.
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
                        // The check trims the input and ignores letter case.
                        if (texto.getText().toString().trim().equalsIgnoreCase(sesion.getLogin().getPass())){
                            ScreenHelper.setOverscan(false, getApplicationContext(), getParent());
                            bloqueaApp(false);
                            // Set before starting the next activity, so the pause that follows is
                            // allowed.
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
        handler.postDelayed(tareaTimeout, 30000);
        // Whatever closes the dialog also cancels the 30 s timer, so it never fires on a dismissed
        // dialog.
        alerta.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Limpiar el Runnable cuando se cierre el diálogo
                handler.removeCallbacks(tareaTimeout);
            }
        });
    }

    /**
     * Asks for the password and, on a match, logs the closing, deletes the stored login and
     * current survey, and returns to Login.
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
                            // The closing record reads the user and password from the session.
                            // This must happen before deleteLogin below.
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

    /**
     * Shows the unlock dialog only while the app is locked. The dialog closes itself after 12
     * seconds.
     */
    private void accionDesbloquear() {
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
            // If show throws, the exception is ignored and no close timer is posted.
            try {
                alerta.show();
                CerrarDialogo cerrarDialogo = new CerrarDialogo(alerta);
                handler.postDelayed(cerrarDialogo, 12000);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Switches to locked mode. It uses the locked top padding, hides the action bar, and leaves
     * only the unlock item visible in the menu.
     */
    private void bloquearApp() {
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

    /**
     * BloqueoApp decides whether the text unlocks the app. The lock state is then read back from
     * the session, and the UI is restored only if the app really unlocked.
     */
    private void desbloquearApp(String s) {
        Session sesion = (Session) getApplicationContext();
        BloqueoApp.desbloquearApp(s.trim(), this);
        if(!sesion.isLocked()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null){
                actionBar.show();
            }
            bloqueaApp(false);
            encuestaContainer.setPadding(0, (int)getResources().getDimension(R.dimen.paddingTopMarco), 0, 0);
            // The size check skips the menu before it has been inflated.
            if (menuEncuesta != null && menuEncuesta.getMenu().size() > 0) {
                menuEncuesta.getMenu().findItem(R.id.desbloquearApp).setVisible(false);
                menuEncuesta.getMenu().findItem(R.id.bloquearApp).setVisible(true);
                menuEncuesta.getMenu().findItem(R.id.reiniciarTablet).setVisible(false);
            }
        }
    }

    /**
     * Runs after the survey loads. If the survey was not opened automatically and the app is
     * unlocked, it offers to lock.
     */
    private void onPostCargaEncuesta(EncuestaDTO result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        hideSystemUI();
        try {
            if (!bundle.getBoolean("isAuto") && !sesion.isLocked()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.bloquearEncuestaString);
                // The user cannot cancel this dialog and has to answer yes or no.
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
            // Runs right away, without waiting for the answer to the lock dialog. Any exception
            // above skips it.
            onPostGetEncuesta(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delayed task that closes the dialog it was created with through ocultarCuadroDialogo.
     */
    class CerrarDialogo implements Runnable {
        private AlertDialog dialog;

        public CerrarDialogo(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            ocultarCuadroDialogo(dialog);
        }
    }

    /**
     * Called by the timeout. It either extends the session or saves the current response and
     * resets the survey to its start.
     */
    private void reiniciaEncuesta() {
        Log.w("ENCUESTA", "Reinicia encuesta - hayMovimiento: " + hayMovimiento);
        try {
            // Activity since the last scheduled restart only clears the flag and pushes the
            // timeout back. The survey is reset only after a full period with no activity.
            if (hayMovimiento) {
                Log.w("ENCUESTA", "Movimiento detectado, extendiendo sesión");
                hayMovimiento = false;
            } else {
                if (_dialogTerminos != null && _dialogTerminos.isShowing()) {
                    _dialogTerminos.hide();
                }
                // Both flags go back to false, so the next restart uses the 30 s delay and the
                // first terms can be shown again.
                esUltimoLayout = false;
                seMostroTerminosV1 = false;
                // The PDF dialog is looked up by its tag. dismissAllowingStateLoss lets it close
                // even if the activity state was already saved.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("PdfRendererDialog");
                if (fragment instanceof PdfRendererDialogFragment) {
                    PdfRendererDialogFragment dialog = (PdfRendererDialogFragment) fragment;
                    if (dialog.isAdded()) {
                        Log.w("ENCUESTA", "Cerrando modal PDF por reinicio de encuesta.");
                        dialog.dismissAllowingStateLoss();
                    }
                }
                if (esTimeout) {
                    // Open answers are copied from the fields only while the response's
                    // open-answer list is empty, so answers already added are not added again.
                    // Blank values are skipped, and so are values that fail validation for the
                    // response's comment type.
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
                // Saved answers are sent only when the user got past the first layout, or when
                // tipoListado is not 0.
                if (actual != 0 || sesion.getUsuario().getTipoListado() != 0) {
                    EncuestaService.run(this);
                }
                // The response is cleared only after it has been saved.
                respuestaActual = null;
                hayMovimiento = false;

                EncuestaDTO lastEncuestaDto = ((Session) getApplication()).getEncuestaActual();

                Log.w("ENCUESTA", "Revisar el id de Asignacion: " + lastEncuestaDto.getIdAsignacion());
                // An idAsignacion of 0 sends the user back to ListaEncuesta. When a hash is
                // stored, the current survey is kept. When there is none, the current survey is
                // deleted first.
                if (lastEncuestaDto.getIdAsignacion() == 0) {
                    String hash = ((Session) getApplication()).getHashActual();
                    boolean existenParametros=false;
                    if(hash!=null && hash.length()>0){
                        existenParametros=true;
                    }
                    if(existenParametros){
                        Log.w("ENCUESTA", "Se va a volver a cargar la encuesta");
                        permitePausarApp = true;
                        startActivity(new Intent((this), ListaEncuesta.class));
                        finalizar();

                    }else{
                        Log.w("ENCUESTA", "No hay hash, vamos a la ventana de seleccion de encuesta");
                        permitePausarApp = true;
                        LoginController.deleteEncuestaActual(Encuesta.this);
                        //Regresamos a lista de encuestas
                        startActivity(new Intent((this), ListaEncuesta.class));
                        finalizar();
                    }
                }

                if (alertaOmitirDatos != null && alertaOmitirDatos.isShowing()) {
                    alertaOmitirDatos.dismiss();
                }

                // When still on the first layout and tipoBienvenida is not 2, the download is only
                // marked as finished. The menu and survey are not rebuilt.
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
                    // Clearing first keeps repeated restarts from stacking duplicate menu items.
                    menuEncuesta.getMenu().clear();
                    menuEncuesta.inflate(R.menu.encuesta);
                    if(menuEncuesta.getMenu().findItem(R.id.cambiarSessionOption) != null) {
                        // The session-change option is shown only when the current survey has a
                        // cambioSesionApp greater than 0.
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
                    // The screen-saver item is shown only when the screen saver is active.
                    if(!sesion.getProtectorPantalla().isProtectorActivo()){
                        menuEncuesta.getMenu().findItem(R.id.protectorPantalla).setVisible(false);
                    }
                    else{
                        menuEncuesta.getMenu().findItem(R.id.protectorPantalla).setVisible(true);
                    }
                    // The survey is reloaded by id, but the idAsignacion is carried over from the
                    // session copy before the session is overwritten.
                    lastEncuestaDto = EncuestaService.getLastEncuestaById(lastEncuestaDto.getIdEncuesta(), this);
                    lastEncuestaDto.setIdAsignacion(sesion.getEncuestaActual().getIdAsignacion());
                    ((Session) getApplication()).setEncuestaActual(lastEncuestaDto);
                    lastEncuestaDto  = ((Session) getApplication()).getEncuestaActual();
                    // Restarts count as timeouts by default, so the open-answer capture above runs
                    // unless the flag is changed before the next restart.
                    esTimeout = true;
                    Log.w("ENCUESTA", "Voy a postActualizaEncuesta");
                    postActualizaEncuesta();
                    Log.w("ENCUESTA", "Voy a postActualizaDatos");
                    postActualizaDatos();
                    Log.w("ENCUESTA", "new PreparaEncuestaAsyncTask");
                    new PreparaEncuestaAsyncTask(getApplicationContext()).execute();
                }
                long timestampActual = Calendar.getInstance().getTimeInMillis();

                // With a tipoListado other than 0, the activity finishes after a restart.
                // Otherwise the survey is reloaded only when a click is pending.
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
            // Any pending restart is removed before the new one is posted, so only one restart is
            // ever queued. This runs on every pass, so restarts keep rescheduling themselves while
            // the activity lives.
            handler.removeCallbacks(reiniciaEncuestaRunnable);
            // Waits timeoutReinicio seconds on the last layout and 30 seconds on any other layout.
            // For example, a timeoutReinicio of 10 gives 10000 ms. The 1000L keeps the product in
            // long arithmetic.
            long delay = (esUltimoLayout ? sesion.getEncuestaActual().getTimeoutReinicio() * 1000L : 30 * 1000L);
            handler.postDelayed(reiniciaEncuestaRunnable, delay);
            configurarSignaturePad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
