package com.lansator.queopPro.activities;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.dialogs.ErrorCamposDialogFragment;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.PreguntaEncuestaDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.dto.RespuestaPreguntaAbiertaDTO;
import com.lansator.queopPro.dto.RespuestaPreguntaEncuestaDTO;
import com.lansator.queopPro.interfaces.CamposAbiertosLayoutInterface;
import com.lansator.queopPro.interfaces.LayoutEncuestaAdapterInterface;
import java.util.ArrayList;

/**
 * Survey screen. It collects votes and open-field answers into respuestaActual and moves through
 * questions with avanzar.
 */
public class Encuesta extends AppCompatActivity implements PdfRendererDialogFragment.OnPdfInteractionListener {

    private FrameLayout encuestaFrameLayout;
    private Session sesion;
    /**
     * Stays null until the first vote or saved initial field. Each handler creates it lazily
     * before adding answers.
     */
    private RespuestaDTO respuestaActual = null;
    private ArrayList<CamposAbiertosLayoutInterface> camposAbiertos = new ArrayList<>();

    /**
     * Set by every keystroke callback and every vote handler to mark user activity.
     */
    private boolean hayMovimiento = false;

    /**
     * Runs the delayed survey restart, the dialog auto-close and the post-vote advance on the
     * thread that created the activity.
     */
    private Handler handler = new Handler();
    private ReiniciaEncuestaRunnable reiniciaEncuestaRunnable = new ReiniciaEncuestaRunnable();
    private boolean npsPrimeroActivado = false;
    private int controlNpsPrimeroAvance = 0;

    /**
     * Any edit, including deletions, counts as activity, so all three callbacks set the same flag.
     */
    class OnPressKeyListener implements TextWatcher {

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
     * Posted with a delay to close an error dialog automatically.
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
     * Defers avanzar so a vote's visual feedback can show first. cantidad is passed through
     * unchanged.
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
     * Handles the button on the welcome screen. It validates the initial open fields, saves their
     * non-blank answers and advances one step, or shows an error dialog instead. Each tap also
     * restarts the 30 s restart countdown.
     */
    class AvanzarBienvenidaCampoInicial implements View.OnClickListener {

        private ArrayList<CamposAbiertosLayoutInterface> camposView;

        public AvanzarBienvenidaCampoInicial(ArrayList<CamposAbiertosLayoutInterface> camposView) {
            this.camposView = camposView;
        }

        @Override
        public void onClick(View v) {

            // Removing before re-posting leaves a single pending restart, now due 30 s after this
            // tap.
            handler.removeCallbacks(reiniciaEncuestaRunnable);
            handler.postDelayed(reiniciaEncuestaRunnable, 30000L);

            String nombreCampo = "";
            String mensajeAlerta = "";
            boolean camposValidos = true;
            // Empty initial fields are checked first, so their message wins over a malformed-field
            // message. Only the first failing field sets mensajeAlerta, but every failing field is
            // still marked erroneous.
            for (CamposAbiertosLayoutInterface campoAbierto : camposAbiertos) {
                if (campoAbierto.getPreguntaAbierta().isCampoInicial()) {
                    if (!campoAbierto.isNotEmpty()) {
                        campoAbierto.setErroneo();
                        if (mensajeAlerta.length() == 0) {
                            Object[] objects = {campoAbierto.getPreguntaAbierta().getPregunta()};

                            // Idioma 0 selects Spanish, 1 English and 2 Portuguese. Any other
                            // value falls back to the Spanish strings.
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

            // This pass walks camposView, the list handed to the constructor, while the other two
            // loops walk the activity's camposAbiertos. Both lists must hold the same initial
            // fields for validation and saving to agree.
            for (int i = 0; i < camposView.size(); i++) {
                CamposAbiertosLayoutInterface campoAbierto = camposView.get(i);
                if (campoAbierto.getPreguntaAbierta().isCampoInicial()) {
                    if (!campoAbierto.isValido()) {
                        campoAbierto.setErroneo();
                        // nombreCampo keeps the first invalid field's question, and the malformed
                        // message is built from it rather than from pregunta.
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
                        // Values that are exactly empty are skipped here. Whitespace-only values
                        // still create respuestaActual but are dropped by the trimmed check below.
                        if (!("").equals(campoAbierto.getValue())) {
                            if (respuestaActual == null) {
                                respuestaActual = new RespuestaDTO();
                            }
                            RespuestaPreguntaAbiertaDTO respuestaPreguntaAbierta = new RespuestaPreguntaAbiertaDTO();
                            respuestaPreguntaAbierta.setIdPregunta(campoAbierto.getPreguntaAbierta().getIdPregunta());
                            respuestaPreguntaAbierta.setRespuesta(campoAbierto.getValue());
                            if (!("").equals(respuestaPreguntaAbierta.getRespuesta().trim())) {
                                respuestaActual.getrPreguntasAbiertas().add(respuestaPreguntaAbierta);
                            }
                        }
                    }
                }
                // The survey advances only when every initial field passed both the empty and the
                // format checks.
                avanzar(1);
            } else {
                FragmentManager fm = getFragmentManager();
                ErrorCamposDialogFragment ecDialogFragment = new ErrorCamposDialogFragment();
                ecDialogFragment.setMensaje(mensajeAlerta);
                ecDialogFragment.setTitulo(getString(R.string.error));
                ecDialogFragment.show(fm, "tagErrorCampo");
                CerrarFragment cerrarFragment = new CerrarFragment(ecDialogFragment);
                // The error dialog closes by itself after 5 s if the user does not dismiss it.
                handler.postDelayed(cerrarFragment, 5000L);
            }
        }
    }

    /**
     * Records a face vote for one question, replacing any earlier vote on it, then advances one
     * step after 200 ms.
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

            // An idBackground of -1 records no answer and sets no highlight, but the survey still
            // advances after 200 ms below.
            if (idBackground != -1) {
                v.setBackgroundResource(idBackground);
                RespuestaPreguntaEncuestaDTO respuestaPreguntaEncuesta = new RespuestaPreguntaEncuestaDTO();
                respuestaPreguntaEncuesta.setIdPregunta(pregunta.getIdPregunta());
                respuestaPreguntaEncuesta.setRespuesta(opcion);
                preguntaEncuestaAdapter.votar(opcion);

                // An existing entry equal to the new one is replaced in place rather than
                // appended, so a question voted twice keeps one answer. What counts as equal is
                // decided by RespuestaPreguntaEncuestaDTO.equals.
                if (respuestaActual.getrPreguntasEncuestas().contains(respuestaPreguntaEncuesta)) {
                    respuestaActual.getrPreguntasEncuestas().set(respuestaActual.getrPreguntasEncuestas().indexOf(respuestaPreguntaEncuesta), respuestaPreguntaEncuesta);
                } else {
                    respuestaActual.getrPreguntasEncuestas().add(respuestaPreguntaEncuesta);
                }

                // Casting a vote resets controlNpsPrimeroAvance to 0, but only while
                // npsPrimeroActivado is set.
                if (npsPrimeroActivado) {
                    controlNpsPrimeroAvance = 0;
                }
            }

            // The background is set before this post, so the chosen option stays highlighted for
            // 200 ms before avanzar(1) moves on.
            handler.postDelayed(new VotaCaritaRunnable(1), 200);
        }
    }

    /**
     * Same flow as VotarCaritas: record the vote, highlight the view, then advance after 200 ms.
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
     * Records a vote for the five-face layout and advances one step after 200 ms.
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
                // Unlike the other vote handlers, this one notifies the adapter before changing
                // the pressed view's background.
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
     * Records a five-star vote and advances one step after 200 ms.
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
     * Records a seven-face vote and advances one step after 200 ms.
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
     * Holds the state for a face click tied to dcTextView. valor and valorReal are kept as
     * separate values.
     */
    class ClickCaritaDC implements View.OnClickListener {

        private Context context;
        private int valor, valorReal;
        private TextView dcTextView;
        private EncuestaDTO encuesta;
        private FrameLayout encuestaFrameLayout;
        private LinearLayout frameLayout2, frameLayout3;

        private int idBackground;

        private ImageView imagen = null;
        /**
         * Both arrays have 15 slots. estadoImagen starts all false and estadoImagenAux starts all
         * true.
         */
        private boolean[] estadoImagen = {false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
        private boolean[] estadoImagenAux = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};

        private OnPressKeyListener watcher;

        public ClickCaritaDC(Context context, int valor, int valorReal, TextView dcTextView, EncuestaDTO encuesta, FrameLayout encuestaFrameLayout, LinearLayout frameLayout2, LinearLayout frameLayout3, int idBackground, OnPressKeyListener watcher) {
            this.context = context;
            this.valor = valor;
            this.valorReal = valorReal;
            this.dcTextView = dcTextView;
            this.encuesta = encuesta;
            this.encuestaFrameLayout = encuestaFrameLayout;
            this.frameLayout2 = frameLayout2;
            this.frameLayout3 = frameLayout3;
            this.idBackground = idBackground;
            this.watcher = watcher;
        }

    }

}
