package com.lansator.queopPro.activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.ItemDobleClickDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.dto.RespuestaDcDTO;
import com.lansator.queopPro.dto.RespuestaPreguntaAbiertaDTO;
import com.lansator.queopPro.interfaces.CamposAbiertosLayoutInterface;
import java.util.ArrayList;

public class Encuesta extends AppCompatActivity implements PdfRendererDialogFragment.OnPdfInteractionListener {

    /**
     * null until the first interaction. Each handler creates it on demand before writing into it.
     */
    private RespuestaDTO respuestaActual = null;
    private FrameLayout encuestaFrameLayout;

    private boolean npsPrimeroActivado = false;

    private Session sesion;
    /**
     * Set by any answer click or text change in the survey.
     */
    private boolean hayMovimiento = false;
    /**
     * Holds the most recently shown terms dialog. It is replaced each time a new one is created.
     */
    private AlertDialog alertaOmitirDatos = null;

    /**
     * Every text callback marks that the user has interacted. A single keystroke sets the flag
     * several times, which has no further effect.
     */
    class OnPressKeyListener implements TextWatcher {
        public void afterTextChanged(Editable s) {

            hayMovimiento = true;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            hayMovimiento = true;
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            hayMovimiento = true;
        }
    }

    class OcultaTecladoClickListener implements View.OnClickListener {
        public void onClick(View v) {

        }
    }

    class ResponderSeleccionMultipleDC implements View.OnClickListener {
        private boolean [] estadoImagen;
        private Context context;
        private int tipo;
        private LinearLayout frameLayout2;
        private LinearLayout frameLayout3;
        private OnPressKeyListener watcher;

        public ResponderSeleccionMultipleDC(Context context, int tipo, boolean [] estadoImagen,
                                            LinearLayout frameLayout2, LinearLayout frameLayout3,
                                            OnPressKeyListener watcher) {
            this.context = context;
            this.tipo = tipo;
            this.estadoImagen = estadoImagen;
            this.frameLayout2 = frameLayout2;
            this.frameLayout3 = frameLayout3;
            this.watcher = watcher;

        }
        public void onClick(View v) {

            hayMovimiento = true;

            // respuestaActual and its DC part are created here if missing, so the save call below
            // always gets both present.
            if (respuestaActual == null) respuestaActual = new RespuestaDTO();
            if (respuestaActual.getRespuestaDc() == null) respuestaActual.setRespuestaDc(
                    new RespuestaDcDTO());


            GuardaDatosTempSeleccionMultiple(context, tipo, frameLayout2, frameLayout3,
                    estadoImagen, true, false, watcher);



        }
    }

    class ClickSeleccionSimpleDC implements View.OnClickListener {
        private Context context;
        private ItemDobleClickDTO item;
        private ImageView imagen;
        private TextView dcTextViewOtro;
        private EditText txtComentarioDc;

        private LinearLayout frameLayout3;
        private OnPressKeyListener watcher;

        public ClickSeleccionSimpleDC(Context context, ItemDobleClickDTO item, ImageView imagen,
                                      TextView dcTextViewOtro, EditText txtComentarioDc,
                                      LinearLayout frameLayout3, OnPressKeyListener watcher) {
            this.context = context;
            this.item = item;
            this.imagen = imagen;
            this.dcTextViewOtro = dcTextViewOtro;
            this.txtComentarioDc = txtComentarioDc;

            this.frameLayout3 = frameLayout3;
            this.watcher = watcher;

        }
        public void onClick(final View v) {

            hayMovimiento = true;

            // The answer and its DC part are created before the delayed task runs, because that
            // task writes into them without checking.
            if (respuestaActual == null) respuestaActual = new RespuestaDTO();
            if (respuestaActual.getRespuestaDc() == null) respuestaActual.setRespuestaDc(
                    new RespuestaDcDTO());

            // Wraps the item's bitmap only to size the highlight from its bounds, plus 10 px on
            // each axis.
            BitmapDrawable dr = new BitmapDrawable(getResources(), item.getBitmap());

            // Highlight the selected item with a bordered background
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(7.0f);
            drawable.setColor(Color.parseColor("#FFFFFF"));
            drawable.setSize(dr.getBounds().width() + 10, dr.getBounds().height() + 10);
            drawable.setStroke(4, Color.parseColor("#00549D"));
            v.setBackgroundDrawable(drawable);

            // The 300 ms delay lets the bordered highlight show before the screen moves on. Every
            // step after the click runs inside this delayed task.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    LinearLayout linearLogo = (LinearLayout)encuestaFrameLayout.findViewById(
                            R.id.linearLogo);

                    // "Otro" is matched without regard to case. It opens the comment form instead
                    // of storing the item directly.
                    if ("Otro".equalsIgnoreCase(item.getTexto())) {
                        String texto = null;
                        EncuestaDTO encuesta =
                                ((Session)context.getApplicationContext()).
                                        getEncuestaActual();

                        // Tipo 0, 1 and 2 pick the detractor, neutral and promoter "other"
                        // question texts.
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
                        LinearLayout opcionesLayout1 = (LinearLayout)frameLayout3.findViewById(
                                R.id.botonesLayout1);
                        LinearLayout opcionesLayout2 = (LinearLayout)frameLayout3.findViewById(
                                R.id.botonesLayout2);
                        Button continuarLayout1 = (Button)frameLayout3.findViewById(
                                R.id.btnComentarForm1);
                        Button continuarLayout2 = (Button)frameLayout3.findViewById(
                                R.id.btnComentarForm2);
                        Button omitir1 = (Button)frameLayout3.findViewById(
                                R.id.btnOmitirComentarioForm1);
                        Button omitir2 = (Button)frameLayout3.findViewById(
                                R.id.btnOmitirComentarioForm2);


                        continuarLayout1.setOnClickListener(new ResponderOtroDC(
                                context, item.getIe(), false, txtComentarioDc, true, false));
                        continuarLayout2.setOnClickListener(new ResponderOtroDC(
                                context, item.getIe(), false, txtComentarioDc, true, false));

                        // Skip either records the "other" answer without a comment, or just moves
                        // to step 1. Which one depends on npsPrimeroActivado.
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
                        // Each tap on "Otro" adds the watcher again. It only sets a flag, so the
                        // extra calls change nothing more.
                        txtComentarioDc.addTextChangedListener(watcher);

                        avanzar(1);
                    }
                    else {
                        // The stored value is the item's ie as a string, and the comment is the
                        // item's own label text.
                        respuestaActual.getRespuestaDc().setValor(String.valueOf(
                                item.getIe()));
                        respuestaActual.getRespuestaDc().setComentario(item.getTexto());

                        linearLogo.setVisibility(View.VISIBLE);

                        // The next step depends on whether NPS comes first: 4 if it does, 2 if
                        // not.
                        if (npsPrimeroActivado) avanzar(4);
                        else avanzar(2);
                    }
                }
            }, 300);

        }
    }

    /**
     * Base for click listeners that must save the open fields and the terms checkboxes. These are
     * read from the activity's current layout through findViewById.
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

        /**
         * Copies every non-empty open-field value into respuestaActual. respuestaActual and its
         * open-answer list must already exist. Each call appends, so calling twice stores
         * duplicates.
         */
        protected void guardarCamposAbiertos() {
            for (int i = 0; i < camposView.size(); i++) {
                CamposAbiertosLayoutInterface calayout = camposView.get(i);
                String valor = camposView.get(i).getValue();
                // The emptiness test runs before the placeholder test. A value still showing a
                // "Seleccione", "Selecione" or "Select" placeholder therefore adds an entry with
                // an empty answer instead of being skipped.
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

            // Only one term is prompted per call. Term 1 is checked first, so if both mandatory
            // terms are empty only term 1 is asked now, and term 2 is asked on a later call. A
            // term with null or empty text is never checked.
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

            // false whenever the dialog is shown. The dialog's buttons do not call this method
            // again, so the caller has to check again before it can get true.
            valido = !pendiente;

            if (!valido) {
                AlertDialog.Builder alertOmitirDatosBuilder = new AlertDialog.Builder(context);
                // Not cancelable, so the user must press one of the two buttons and the chosen
                // value is always written.
                alertOmitirDatosBuilder.setCancelable(false);

                // 0 gives Spanish, 1 English and 2 Portuguese texts. Any other value leaves the
                // message unset and the title and button labels empty.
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

                // A final copy so the anonymous button listeners can capture the term number.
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

                        // Once the mandatory term is answered, the other term is stored as 0 if it
                        // is optional and still unanswered. If the other term is mandatory and
                        // unanswered it stays empty and is prompted on the next call.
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


                        // The negative button records 0 for the prompted term. This holds even
                        // though that term is mandatory.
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

                        // Same follow-up as the accept button: an optional, unanswered other term
                        // is stored as 0.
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

            // With nothing pending, each optional term left unanswered is written as 0 (not
            // accepted). Terms that already have a value are left unchanged.
            if (!pendiente) {

                // A term can be recorded before any other answer exists, so the answer object is
                // created here if missing.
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
            // Index 0 is refused as a start, so a link at the very beginning returns the whole
            // text. hiperFin <= length keeps substring in range. For a 20-char text with ini 5 and
            // fin 12, chars 5 to 11 (7 chars) are returned. textoT must be non-null; callers check
            // this first.
            if (hiperIni > 0 && hiperFin > 0 && hiperFin <= textoT.length() &&
                    hiperIni < hiperFin) {
                return textoT.substring(hiperIni, hiperFin);
            }
            else {
                return textoT;
            }
        }
    }
}
