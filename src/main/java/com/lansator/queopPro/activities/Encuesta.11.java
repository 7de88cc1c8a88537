package com.lansator.queopPro.activities;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.dto.PreguntaAbiertaDTO;
import com.lansator.queopPro.dto.RedirectFSRDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.dto.RespuestaDcDTO;
import com.lansator.queopPro.dto.RespuestaNpsDTO;
import com.lansator.queopPro.interfaces.CamposAbiertosLayoutInterface;
import com.lansator.queopPro.interfaces.LayoutEncuestaAdapterInterface;
import java.util.ArrayList;

public class Encuesta extends AppCompatActivity implements PdfRendererDialogFragment.OnPdfInteractionListener {

    private FrameLayout encuestaFrameLayout;
    private Session sesion;
    private int actual = 0;

    private ArrayList<LayoutEncuestaAdapterInterface> listaVistas = new ArrayList<>();
    private RespuestaDTO respuestaActual = null;

    private boolean hayMovimiento = false;

    private Handler handler = new Handler();

    // Runnable para liberar el flag si la animación no termina normalmente (fallback)
    private final Runnable animacionFallbackRunnable = () -> {
        // isDestroyed() exists only from API 17, so the version check guards the call. The flags
        // are cleared only while the activity is still alive.
        if (!isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            Log.w("ANIMACION", "Fallback ejecutado - limpiando esEnMovimiento");
            esEnMovimiento = false;
            timestampInicioAnimacion = 0; // Resetear timestamp
        }
    };

    private ReiniciaEncuestaRunnable reiniciaEncuestaRunnable = new ReiniciaEncuestaRunnable();

    //Anti-spam - Subflujo
    private volatile boolean esEnMovimiento = false;
    private volatile long timestampInicioAnimacion = 0;

    private boolean isBienvenida = false;
    private AlertDialog alertaOmitirDatos = null;
    private boolean npsPrimeroActivado = false;
    private boolean noRestarMostrar = false;
    private boolean seMostroTerminosV1 = false;

    /**
     * Checks the open contact fields in three passes before moving forward by cantidad. The passes
     * are: generally required fields, fields required by the comment category, and fields required
     * by the NPS band. Each failing pass shows its own dialog and stops.
     */
    class AvanzaDatosContactoClickListener extends BaseCamposAbiertosClickListener {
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
                // Initial fields are never checked here. A null value is not flagged, only an
                // empty string.
                if (camposView.get(i).getPreguntaAbierta().isObligatorio() && !camposView.get(i).getPreguntaAbierta().isCampoInicial()) {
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


            // If this check fails, the method returns before anything is saved and before any step
            // change.
            if (!verificarCamposTycV2()) {
                return;
            }


            // The fields are saved before any dialog opens. The skip buttons below then throw away
            // either the whole answer or only its comment.
            guardarCamposAbiertos();

            //Mostramos el siesta seguro
            int opcionCamposVacios = R.string.confirmar_pt;

            if (!validacionCamposOk) {
                alertaOmitirDatos = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                int idioma = sesion.getEncuestaActual().getIdioma();

                int opcionCancelarDialog = R.string.cancelar_eng;

                // Any idioma other than 1 or 2 falls into the Spanish branch.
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
                        // Skipping here drops the whole answer and moves one step, not cantidad.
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
                    if(respuestaActual.getCategoriaComentario() == 3 ){
                        campoObligatorio = camposView.get(i).getPreguntaAbierta().isObligatorioReclamo();
                    }

                    if(respuestaActual.getCategoriaComentario() == 2 ){
                        campoObligatorio = camposView.get(i).getPreguntaAbierta().isObligatorioSugerencia();
                    }

                    if(respuestaActual.getCategoriaComentario() == 1 ){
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

                // The label comes from the comment type, not the category. Spanish uses the
                // feminine "GUARDADA" only for "Sugerencia".
                if(respuestaActual.getTipoComentario() == 3){
                    nombreRecurso = "Reclamo";
                    nombreRecursoEng = "Complaint";
                }else if (respuestaActual.getTipoComentario() == 2){
                    nombreRecurso = "Sugerencia";
                    nombreRecursoEng = "Suggestion";
                }else if (respuestaActual.getTipoComentario() == 1){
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
                        // Skipping here clears only the comment, its type and its category. The
                        // rest of the answer is kept, and the survey moves one step.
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

            // ConfirmarOmitir shows its own dialog when it returns false, so nothing more is
            // needed here.
            if (!ConfirmarOmitir()) {//Si es falso, no permitir avanzar
                return;
            }

            avanzar(cantidad);
        }

        /**
         * Type 4 is a dropdown. A value starting with the Spanish, Portuguese or English
         * placeholder word means nothing was picked. A null value throws inside the try block and
         * yields false.
         */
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

        /**
         * Returns true when there is no NPS answer, or when every field required for the NPS band
         * is filled. When it returns false, the confirm button moves by cantidad without changing
         * the answer.
         */
        public boolean ConfirmarOmitir() {

            boolean omitir = true;
            RespuestaNpsDTO respuestaNpsDto = respuestaActual.getRespuestaNps();

            if (respuestaNpsDto != null) {

                String comentario = respuestaActual.getRespuestaNps().getComentario() != null ? respuestaActual.getRespuestaNps().getComentario() : "";

                for (int i = 0; i < camposView.size(); i++) {

                    boolean campoObligatorio = false;
                    CamposAbiertosLayoutInterface cali = camposView.get(i);
                    PreguntaAbiertaDTO pa = cali.getPreguntaAbierta();


                    // Initial fields are never required by the NPS rules.
                    if (! cali.getPreguntaAbierta().isCampoInicial() ) {

                        // Without an NPS comment, no field becomes required. With one, scores 0–6
                        // use the detractor flag, 7–8 the neutral flag, and above 8 the promoter
                        // flag. A negative score requires nothing.
                        if (comentario.length() > 0) {
                            if (respuestaActual.getRespuestaNps().getValor() >= 0 && respuestaActual.getRespuestaNps().getValor() <= 6) {
                                campoObligatorio = pa.isObligatorioDetNps();
                            } else if (respuestaActual.getRespuestaNps().getValor() >= 7 && respuestaActual.getRespuestaNps().getValor() <= 8) {
                                campoObligatorio = pa.isObligatorioNeuNps();
                            } else if (respuestaActual.getRespuestaNps().getValor() > 8) {
                                campoObligatorio = pa.isObligatorioProNps();
                            }
                        }

                        // A dropdown still showing its placeholder counts as empty, the same as a
                        // null or blank value.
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

    /**
     * Keeps esEnMovimiento true from animation start until the end callback, or until the
     * one-second fallback fires.
     */
    class AnimacionEncuestaListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Cancelar el fallback ya que la animación terminó normalmente
            handler.removeCallbacks(animacionFallbackRunnable);
            esEnMovimiento = false;
            timestampInicioAnimacion = 0; // Resetear timestamp
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Programar fallback - si la animación no termina en 1 segundo, liberar de todas formas
            handler.removeCallbacks(animacionFallbackRunnable);
            // Any pending fallback is removed first, so at most one is queued. If onAnimationEnd
            // never arrives, the flags are cleared after 1000 ms anyway.
            handler.postDelayed(animacionFallbackRunnable, 1000L);
        }
    }

    class OnClickChangeFocusListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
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
                handler.postDelayed(reiniciaEncuestaRunnable, 1000);
                abreUrlRedireccion( fsrDto.getUrl(), fsrDto.getToken() );

            }else {


                hayMovimiento = true;
                // idioma 2 picks Portuguese and 1 picks English. Any other value picks Spanish.
                // The chosen template is filled through its %s with the comment type's text.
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

                // A multi-select value is a colon-separated list of option indices. The loop drops
                // any earlier entry equal to ie and the code below appends ie, so ie appears once
                // and last. For example, "2:5:3" with ie 5 becomes "2:3", then "2:3:5".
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
                // The typed comment is read only when the send button fired this listener.
                // Otherwise an empty string replaces any earlier comment.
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


            // Orientation is read on every focus change. In landscape, the top button row swaps
            // with the second pair of buttons. In portrait, only the title is toggled.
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


                // The keyboard is hidden only when the field loses focus.
                ocultarTeclado();

            }

            hayMovimiento = true;

        }
    }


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


    /**
     * Posted with a delay so the step change happens after the face tap, moving by the count fixed
     * at creation.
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
     * Closes the given dialog fragment when run, so the close can be posted with a delay.
     */
    class CerrarFragment implements Runnable {

        private DialogFragment dialog;

        public CerrarFragment(DialogFragment dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            ocultarFragmentoDialogo(this.dialog);
        }
    }
}
