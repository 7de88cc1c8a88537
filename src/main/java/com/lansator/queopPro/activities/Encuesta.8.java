package com.lansator.queopPro.activities;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.ItemDobleClickDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.dto.RespuestaDcDTO;

/**
 * Actividad Encuesta
 *
 */
public class Encuesta extends AppCompatActivity implements PdfRendererDialogFragment.OnPdfInteractionListener {
    private int actual = 0;
    private FrameLayout encuestaFrameLayout;
    private RespuestaDTO respuestaActual = null;
    private boolean hayMovimiento = false;
    private boolean isProgresChangedNps = false;
    private boolean isBienvenida = false;
    /**
     * -1 means no NPS value is selected.
     */
    private int valorNps = -1;
    private boolean npsPrimeroActivado = false;
    private boolean noRestarMostrar = false;

    class ClickCaritaDC implements View.OnClickListener {
        private OnPressKeyListener watcher;
        private Context context;
        private LinearLayout frameLayout2;
        private LinearLayout frameLayout3;
        private int valor;
        private int valorReal;
        private ImageView imagen = null;
        /**
         * One flag per image slot; true means the image at that slot is selected.
         */
        private boolean[] estadoImagen = {false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false};
        /**
         * Starts as the exact complement of estadoImagen and must stay so.
         */
        private boolean[] estadoImagenAux = {true, true, true, true, true, true, true,
                true, true, true, true, true, true, true, true};
        private EncuestaDTO encuesta;
        private TextView dcTextView;
        private FrameLayout encuestaFrameLayout;
        private int idBackground;

        @Override
        public void onClick(View view) {
            hayMovimiento = true;
            // The answer object and its double-click part are created on first use, so a repeated
            // tap reuses them.
            if (respuestaActual == null) {
                respuestaActual = new RespuestaDTO();
            }
            if (respuestaActual.getRespuestaDc() == null) {
                respuestaActual.setRespuestaDc(new RespuestaDcDTO());
            }
            // The value field is reset to "-1" and the chosen face goes into resp and respReal,
            // replacing any earlier tap on this question.
            respuestaActual.getRespuestaDc().setValor("-1");
            respuestaActual.getRespuestaDc().setResp(valor);
            respuestaActual.getRespuestaDc().setRespReal(valorReal);

            // -1 means no pressed background is configured for this face.
            if (idBackground != -1) {
                view.setBackgroundResource(idBackground);
            }

            // The tapped face keeps the background set above for 200 ms before the next screen is
            // built; the runnable reads valor, actual and npsPrimeroActivado only when it runs.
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

                    // valor must be 0, 1 or 2; only those values assign texto, which selects the
                    // detractor, neutral or promoter question.
                    if (texto.length() > 0) {
                        dcTextView.setText(Html.fromHtml(texto));

                        TextView textViewOtro = frameLayout3.findViewById(R.id.dcTextViewOtro);
                        EditText editComentario = frameLayout3.findViewById(R.id.txtComentarioDc);
                        // Selector type 2 is multiple choice and needs an explicit answer button;
                        // type 1 wires a single-choice listener on each image.
                        if (encuestaActual.getTipoSelectorDc() == 2) {
                            Button responder = frameLayout2.findViewById(R.id.btnComentarForm1);
                            responder.setVisibility(View.VISIBLE);
                            responder.setOnClickListener(new ResponderSeleccionMultipleDC(context, valor, estadoImagen, frameLayout2, frameLayout3, watcher));
                        }
                        Button omitir = frameLayout2.findViewById(R.id.btnOmitirComentarioForm1);
                        if (npsPrimeroActivado) {
                            noRestarMostrar = true;
                            // When NPS comes first, skipping jumps to the position after the last
                            // question, one further with a welcome screen. With getMaximo() 5 and
                            // a welcome screen, pos is 7.
                            int pos = encuesta.getMaximo() + 1;
                            if (encuesta.isBienvenida()) pos++;
                            omitir.setOnClickListener(new AvanzarClickListener(4, pos, 1));
                        } else {
                            omitir.setOnClickListener(new AvanzarClickListener(2, actual, 0));
                        }

                        // cantidad counts the items shown for this answer and sets the paddings
                        // below; items without an image are not counted.
                        int cantidad = 0;
                        for (ItemDobleClickDTO dc : encuesta.getItemsDobleClick()) {
                            if (dc.getTipo() == valor && dc.getImagen() != null) cantidad++;
                        }

                        int conta = 0;
                        boolean pintarOtro = false;
                        for (final ItemDobleClickDTO dc : encuesta.getItemsDobleClick()) {
                            if (dc.getTipo() == valor && dc.getImagen() != null) {
                                conta++;
                                // There are 15 image slots, matching the 15 entries in
                                // estadoImagen and estadoImagenAux; conta picks the slot in the
                                // order the items appear.
                                if (conta == 1) imagen = frameLayout2.findViewById(R.id.image1);
                                else if (conta == 2) imagen = frameLayout2.findViewById(R.id.image2);
                                else if (conta == 3) imagen = frameLayout2.findViewById(R.id.image3);
                                else if (conta == 4) imagen = frameLayout2.findViewById(R.id.image4);
                                else if (conta == 5) imagen = frameLayout2.findViewById(R.id.image5);
                                else if (conta == 6) imagen = frameLayout2.findViewById(R.id.image6);
                                else if (conta == 7) imagen = frameLayout2.findViewById(R.id.image7);
                                else if (conta == 8) imagen = frameLayout2.findViewById(R.id.image8);
                                else if (conta == 9) imagen = frameLayout2.findViewById(R.id.image9);
                                else if (conta == 10) imagen = frameLayout2.findViewById(R.id.image10);
                                else if (conta == 11) imagen = frameLayout2.findViewById(R.id.image11);
                                else if (conta == 12) imagen = frameLayout2.findViewById(R.id.image12);
                                else if (conta == 13) imagen = frameLayout2.findViewById(R.id.image13);
                                else if (conta == 14) imagen = frameLayout2.findViewById(R.id.image14);
                                else if (conta == 15) imagen = frameLayout2.findViewById(R.id.image15);

                                // An "Otro" item in the first slot starts selected, so both state
                                // arrays are flipped for it before any tap.
                                if (conta == 1 && "Otro".equalsIgnoreCase(dc.getTexto())) {
                                    estadoImagen[conta - 1] = true;
                                    estadoImagenAux[conta - 1] = false;
                                    pintarOtro = true;
                                }

                                imagen.setImageBitmap(dc.getBitmap());
                                imagen.setPadding(5, 5, 5, 5);
                                ((ViewGroup.MarginLayoutParams) imagen.getLayoutParams()).setMargins(5, 5, 5, 5);

                                if (encuestaActual.getTipoSelectorDc() == 1) {
                                    imagen.setContentDescription(dc.getTexto());
                                    imagen.setOnClickListener(new ClickSeleccionSimpleDC(context, dc, imagen, textViewOtro, editComentario, frameLayout3, watcher));
                                } else {
                                    Drawable drawable = new BitmapDrawable(getResources(), dc.getBitmap());
                                    GradientDrawable gd = new GradientDrawable();
                                    gd.setCornerRadius(7);
                                    gd.setColor(Color.parseColor("#FFFFFF"));
                                    gd.setSize(drawable.getBounds().width() + 10, drawable.getBounds().height() + 10);
                                    gd.setStroke(4, Color.parseColor("#FFFFFF"));
                                    imagen.setBackgroundDrawable(gd);
                                    // Each listener keeps its own slot index; conta keeps changing
                                    // after the listener is created.
                                    final int posicion = conta - 1;

                                    // The description carries the item text and its id, separated
                                    // by a colon.
                                    imagen.setContentDescription(dc.getTexto() + ":" + dc.getIe());
                                    imagen.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View vista) {
                                            hayMovimiento = true;
                                            boolean imagenOtro = false;
                                            // estadoImagenAux is always the complement of
                                            // estadoImagen at each slot; a tap flips both and
                                            // switches the border between blue and white.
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
                                            // The selection is saved on every tap, so the stored
                                            // answer always matches the highlighted images.
                                            GuardaDatosTempSeleccionMultiple(context, dc.getTipo(), frameLayout2, frameLayout3, estadoImagen, imagenOtro, false, watcher);
                                        }
                                    });
                                }
                            }
                        }
                        // Ajuste de espacio de las imagenes con respecto a la cantidad
                        int padYTexto = 15;
                        int padYTabla;
                        int padYLayout = 20;
                        // Paddings depend on how many images are shown. Up to 10 get their own
                        // values; 11 to 15 use the tight layout in the last branch.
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

                        LinearLayout linearLayout1 = frameLayout2.findViewById(R.id.linearLayout1);
                        linearLayout1.setPadding(0, padYLayout, 0, 0);
                        TextView textViewDc = frameLayout2.findViewById(R.id.dcTextView);
                        textViewDc.setPadding(0, 0, 0, padYTexto);
                        TableLayout tableLayout = frameLayout2.findViewById(R.id.tableDC);
                        tableLayout.setPadding(0, 0, 0, padYTabla);

                        // If the only item for this answer is "Otro", its selection is saved at
                        // once and the image screen is not shown; otherwise the survey advances to
                        // that screen.
                        if (conta == 1 && pintarOtro) {
                            GuardaDatosTempSeleccionMultiple(context, valor, frameLayout2, frameLayout3, estadoImagen, true, true, watcher);
                        } else {
                            // With NPS first, actual is moved past the last question (one further
                            // with a welcome screen) before advancing, so the next screen follows
                            // the survey end.
                            if (npsPrimeroActivado) {
                                actual = encuesta.getMaximo();
                                if (encuesta.isBienvenida()) actual++;
                            }
                            avanzar(1);
                        }
                    } else if (textoOtro.length() > 0) {
                        int itemSeleccionado = -1;
                        for (ItemDobleClickDTO dc : encuesta.getItemsDobleClick()) {
                            // Only the last matching item's id is kept; it stays -1 when no item
                            // of this tipo has an image.
                            if (dc.getTipo() == valor && dc.getImagen() != null) itemSeleccionado = dc.getIe();
                        }
                        TextView textViewOtro = frameLayout3.findViewById(R.id.dcTextViewOtro);
                        EditText editComentario = frameLayout3.findViewById(R.id.txtComentarioDc);
                        textViewOtro.setText(Html.fromHtml(textoOtro));
                        LinearLayout botonesLayout1 = frameLayout3.findViewById(R.id.botonesLayout1);
                        LinearLayout botonesLayout2 = frameLayout3.findViewById(R.id.botonesLayout2);
                        Button comentarOtro1 = frameLayout3.findViewById(R.id.btnComentarForm1);
                        Button omitirOtro1 = frameLayout3.findViewById(R.id.btnOmitirComentarioForm1);
                        Button omitirOtro2 = frameLayout3.findViewById(R.id.btnOmitirComentarioForm2);
                        Button comentarOtro2 = frameLayout3.findViewById(R.id.btnComentarForm2);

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
                        avanzar(2);
                    } else {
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
            // Set before the score is read so a cleared group still counts as a change.
            isProgresChangedNps = true;
            hayMovimiento = true;
            // Maps radio ids rb0 to rb10 onto scores 0 to 10. Any other id, including the -1
            // RadioGroup passes when the selection is cleared, resets the score to -1.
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
}
