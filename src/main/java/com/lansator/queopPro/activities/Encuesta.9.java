package com.lansator.queopPro.activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.PreguntaAbiertaDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.dto.RespuestaNpsDTO;
import com.lansator.queopPro.interfaces.CamposAbiertosLayoutInterface;
import com.github.gcacace.signaturepad.views.SignaturePad;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Actividad de la encuesta
 */
public class Encuesta extends AppCompatActivity implements PdfRendererDialogFragment.OnPdfInteractionListener {

    // Variable de sesión
    private Session sesion;
    // Variable de control del flujo de layouts
    private int actual = 0;

    /**
     * Created on first use by whichever listener runs first.
     */
    private RespuestaDTO respuestaActual = null;
    private boolean hayMovimiento = false;
    private boolean isProgresChangedNps = false;
    /**
     * -1 means no NPS value has been chosen.
     */
    private int valorNps = -1;
    private AlertDialog alertaOmitirDatos = null;

    public int NPS_DETRACTOR;
    public int NPS_NEUTRO;

    // Control para el click sobre los terminos y condiciones
    boolean swTerm = false;

    // Control para manejar el boton de ir directamente a sugerir
    private boolean directoSug = false;

    //Variable de Control para pregunta NPS primero;
    private boolean npsPrimeroActivado = false;
    private int totalPreguntas = 0;

    //Variables que se usan en firma de pregunta abierta
    private boolean usaFirmaCampoAbierto;
    private boolean esFirmaObligatoria;
    private SignaturePad mSignaturePad;
    /**
     * Step count handed to avanzar when NPS first is active.
     */
    private int controlNpsPrimeroAvance = 0;

    /**
     * Maneja el click para comentar en la pregunta nps
     */
    class ResponderNPSClickListener implements View.OnClickListener {
        private TextView npsFormTxt;
        private Context context;
        private int control;

        /**
         * Leaves control at 0, so with NPS first the no-motive path calls avanzar(0).
         */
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

            // The value is stored only after the slider has moved. Otherwise the default skip of 2
            // is kept.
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
                    // The detractor limit is tested first, so a value equal to both limits counts
                    // as detractor. For example, with NPS_DETRACTOR 6 and NPS_NEUTRO 8, a 7 gets
                    // the neutral question and a 9 gets the promoter one.
                    if (npsDTO.getValor() <= NPS_DETRACTOR) {
                        pregunta = encuesta.getPreguntaDetractor();
                    } else if (npsDTO.getValor() <= NPS_NEUTRO) {
                        pregunta = encuesta.getPreguntaNeutro();
                    }

                    // An empty question for the chosen band keeps indiceAvance at 2, so the motive
                    // layout is skipped.
                    if (pregunta.trim().length() > 0) { // Si hay texto para cambiar
                        indiceAvance = 1; // no se saltea el siguiente layout
                        npsFormTxt.setText(Html.fromHtml(pregunta));
                    }
                }
            }

            // Mandatory NPS blocks on valorNps alone: -1 means no value was ever chosen.
            if (encuesta.getEsObligatorioNPS() == 1 && valorNps == -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Encuesta.this);
                builder.setMessage("Esta pregunta es obligatoria");
                // Unknown idioma values fall back to Spanish.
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
                // With NPS first, actual is reset before avanzar. It goes to totalPreguntas + 1
                // when the motive question has text, and to 0 otherwise, using the step count
                // given at construction.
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

        /**
         * Leaves tituloLayout null. onClick uses it when NPS first is active, so that case needs
         * the three-argument constructor.
         */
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
            // An empty NPS answer is created so the comment can be kept even when no score was
            // chosen.
            if (respuestaActual.getRespuestaNps() == null) {
                respuestaActual.setRespuestaNps(new RespuestaNpsDTO());
            }

            // The comment is stored trimmed.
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
            // Orientation is read on each focus change, so a rotation made while typing is
            // honored.
            int orientacion = getResources().getConfiguration().orientation;

            if(hasFocus) {
                tituloLayout.setVisibility(View.GONE);

                // In landscape the two button bars swap, so that only one of them shows while
                // typing.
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
                // The keyboard is hidden only when focus is lost.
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

        /**
         * Leaves control 0 and tituloLayout null. Both are read when NPS first is active.
         */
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
                // With NPS first, actual goes past the last question. It drops back to 0 only when
                // there is no motive text and there is at least one question. With totalPreguntas
                // 0 it stays at 1.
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
                respuestaActual.setTipoComentario(2);
                respuestaActual.setCategoriaComentario(2);
            }

            // The comment is stored trimmed, and the keyboard is hidden before advancing.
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
            // Terms acceptance is reset on every save attempt.
            swTerm = false;
            hayMovimiento = true;
            if (respuestaActual == null) {
                respuestaActual = new RespuestaDTO();
            }

            // Base64.DEFAULT breaks its output into lines, so the text is split on newlines and
            // each piece is trimmed and joined. This stores the signature as one unbroken string.
            String firmaBase64 = "";
            // context must be an Encuesta instance because it is cast here to read the signature
            // settings.
            if( ((Encuesta)context).usaFirmaCampoAbierto){
                boolean isFirmaObligatoria = ((Encuesta)context).esFirmaObligatoria;
                if(mSignaturePad != null) {
                    Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // PNG is lossless, so Android ignores the quality value of 100 for this
                    // format.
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

            // Checks run in this order and stop at the first failure, and each one shows its own
            // message. guardarCamposAbiertos runs before VerificarTerminos, so fields are saved
            // even if the terms check then fails.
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

        /**
         * A required signature is checked only when the pad exists. With no pad, the check passes.
         */
        private boolean verificarFirmaObligatoria(){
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

        /**
         * Flags optional, non-initial fields that fail isValido, plus the fixed-value checks
         * below. Only the first failing question's text goes into the message.
         */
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
                // The non-empty check guards the comparisons. Values are trimmed before they are
                // compared.
                if (campoAbiertoView.getValue().length() > 0 && "dni8dig".equals(p.getHtml())) {
                    if("00000000".equals(campoAbiertoView.getValue().trim()) || "11111111".equals(campoAbiertoView.getValue().trim()) || "12345678".equals(campoAbiertoView.getValue().trim())){
                        campoAbiertoView.setErroneo();
                        if ("".equals(pregunta)) pregunta = p.getPregunta();
                        valido = false;
                    }
                }
                if (campoAbiertoView.getValue().length() > 0 && "telefono9dig".equals(p.getHtml())) {
                    // The length check above guarantees substring(0,1) has a character to read.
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

                // An idioma outside 0 to 2 leaves the dialog showing only its title.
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
                // Holds the last warning dialog shown.
                alertaOmitirDatos = builder.create();
                alertaOmitirDatos.show();
            }

            return valido;
        }

        /**
         * Verificamos si el control obligatorio por el tipo de cometario ingresado
         */
        private boolean verificarObligatoriosPorTipo() {
            // Nothing is enforced when there is no comment type or the comment is null or empty.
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

                    // List-type questions can hold a value that still counts as empty, so
                    // listaVacia is checked as well.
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

                // These defaults remain when tipoComentario is outside 1 to 3.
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

                // The positive button carries the cancel text and only closes the dialog. The
                // negative button carries the confirm text and drops the comment so the user can
                // go on.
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
                        // counts as a typed comment. Only validarCampos and VerificarTerminos run
                        // again before advancing.
                        respuestaActual.setComentario(null);
                        respuestaActual.setTipoComentario(0);
                        respuestaActual.setCategoriaComentario(0);
                        if(!validarCampos()){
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

            // validarObligatoriosPorTipo runs only after every field has passed.
            if(valido){
                valido = validarObligatoriosPorTipo();
            }

            return valido;
        }
    }

}
