package com.lansator.queopPro.activities;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.Session;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.ItemBuzonDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class Encuesta extends AppCompatActivity
        implements PdfRendererDialogFragment.OnPdfInteractionListener {

    private FrameLayout encuestaFrameLayout;
    private Session sesion;
    protected PowerManager.WakeLock wakelock;
    private RespuestaDTO respuestaActual = null;

    private volatile boolean esEnMovimiento = false;
    private Handler handler = new Handler();
    private ReiniciaEncuestaRunnable reiniciaEncuestaRunnable = new ReiniciaEncuestaRunnable();
    private volatile long timestampInicioAnimacion = 0L;
    private boolean npsPrimeroActivado = false;

    // Cualquier tecleo cuenta como interacción del usuario
    class OnPressKeyListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
            hayMovimiento = true;
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            hayMovimiento = true;
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            hayMovimiento = true;
        }
    }

    public void GuardaDatosTempSeleccionMultiple(Context context, int idPregunta, LinearLayout encuestaLayout, LinearLayout linearLogoComent, boolean[] seleccion, boolean isText, boolean isLoyal, OnPressKeyListener onPressKeyListener) {
        String valorTemp = "";
        String txtEtiqueta = "";
        boolean selectOtro = false;
        int valorOtro = 0;
        // Slots 0..14 map to image1..image15, so seleccion needs at least 15 entries.
        for (int i = 0; i < 15; i++) {
            switch (i)
            {
                case 0: try{ txtEtiqueta = encuestaLayout.findViewById(R.id.image1).getContentDescription().toString();}catch (Exception e){ } break;
                case 1: try{ txtEtiqueta = encuestaLayout.findViewById(R.id.image2).getContentDescription().toString();}catch (Exception e){ } break;
                case 2: try{ txtEtiqueta = encuestaLayout.findViewById(R.id.image3).getContentDescription().toString();}catch (Exception e){ } break;
                case 3: try{ txtEtiqueta = encuestaLayout.findViewById(R.id.image4).getContentDescription().toString();}catch (Exception e){ } break;
                case 4: try{ txtEtiqueta = encuestaLayout.findViewById(R.id.image5).getContentDescription().toString();}catch (Exception e){ } break;
                case 5: try{ txtEtiqueta = encuestaLayout.findViewById(R.id.image6).getContentDescription().toString();}catch (Exception e){ } break;
                case 6: try{ txtEtiqueta = encuestaLayout.findViewById(R.id.image7).getContentDescription().toString();}catch (Exception e){ } break;
                case 7: try{ txtEtiqueta = encuestaLayout.findViewById(R.id.image8).getContentDescription().toString();}catch (Exception e){ } break;
                case 8: try{ txtEtiqueta = encuestaLayout.findViewById(R.id.image9).getContentDescription().toString();}catch (Exception e){ } break;
                case 9: try{ txtEtiqueta = encuestaLayout.findViewById(R.id.image10).getContentDescription().toString();}catch (Exception e){ } break;
                case 10: try{ txtEtiqueta = encuestaLayout.findViewById(R.id.image11).getContentDescription().toString();}catch (Exception e){ } break;
                case 11: try{ txtEtiqueta = encuestaLayout.findViewById(R.id.image12).getContentDescription().toString();}catch (Exception e){ } break;
                case 12: try{ txtEtiqueta = encuestaLayout.findViewById(R.id.image13).getContentDescription().toString();}catch (Exception e){ } break;
                case 13: try{ txtEtiqueta = encuestaLayout.findViewById(R.id.image14).getContentDescription().toString();}catch (Exception e){ } break;
                case 14: try{ txtEtiqueta = encuestaLayout.findViewById(R.id.image15).getContentDescription().toString();}catch (Exception e){ } break;
            }
            // A selected slot's description must contain ":", or arrayEtiquetas[1] throws. Lookup
            // failures above are swallowed, so txtEtiqueta then still holds the value from the
            // previous slot.
            if(seleccion[i]){
                // La descripción tiene la forma "etiqueta:valor"
                String[] arrayEtiquetas = txtEtiqueta.split(":");
                txtEtiqueta = arrayEtiquetas[0];
                String txtIdPregunta = arrayEtiquetas[1];
                valorTemp = valorTemp + ":" + txtIdPregunta;
                // Only an "Otro" label, compared ignoring case, opens the free-text follow-up. If
                // several slots match, the last one's value wins.
                if ("Otro".equalsIgnoreCase(txtEtiqueta)) {
                    valorOtro = Integer.parseInt(txtIdPregunta);
                    selectOtro = true;
                }
            }
        }
        // Drops the leading ":" left by the loop. For example, selected slots described "Precio:3"
        // and "Otro:7" give ":3:7", stored as "3:7". With nothing selected, valorTemp stays "".
        valorTemp = (valorTemp.length() > 0)?valorTemp.substring(1):valorTemp;

        // insertar los datos temporales de la encuesta.
        respuestaActual.getRespuestaDc().setValor(valorTemp);
        respuestaActual.getRespuestaDc().setComentario("");
        if(isText) {
            LinearLayout linearLogo = ((LinearLayout) encuestaFrameLayout.findViewById(R.id.linearLogo));

            if (selectOtro) {
                EncuestaDTO encuestaActual = ((Session) context.getApplicationContext()).getEncuestaActual();
                String preguntaOtro = null;
                // idPregunta 0, 1 and 2 pick the detractor, neutral and promoter "Otro" question.
                // Any other value leaves preguntaOtro null.
                switch (idPregunta) {
                    case 0: preguntaOtro = encuestaActual.getPreguntaOtroDetractorDc(); break;
                    case 1: preguntaOtro = encuestaActual.getPreguntaOtroNeutroDc();	 break;
                    case 2: preguntaOtro = encuestaActual.getPreguntaOtroPromotorDc();  break;
                }
                ((TextView) linearLogoComent.findViewById(R.id.dcTextViewOtro)).setText(Html.fromHtml(preguntaOtro));
                LinearLayout botonesLayout1 = (LinearLayout) linearLogoComent.findViewById(R.id.botonesLayout1);
                LinearLayout botonesLayout2 = (LinearLayout) linearLogoComent.findViewById(R.id.botonesLayout2);
                ((Button)linearLogoComent.findViewById(R.id.btnComentarForm1)).setOnClickListener(new ResponderOtroDC(context, valorOtro, true, ((EditText) linearLogoComent.findViewById(R.id.txtComentarioDc)), true, isLoyal));
                ((Button)linearLogoComent.findViewById(R.id.btnComentarForm2)).setOnClickListener(new ResponderOtroDC(context, valorOtro, true, ((EditText) linearLogoComent.findViewById(R.id.txtComentarioDc)), true, isLoyal));
                // With npsPrimeroActivado, the skip buttons still submit through ResponderOtroDC,
                // only with the fifth argument false. Otherwise they just call avanzar(1).
                if(npsPrimeroActivado)
                {
                    ((Button)linearLogoComent.findViewById(R.id.btnOmitirComentarioForm1)).setOnClickListener(new ResponderOtroDC(context, valorOtro, true, ((EditText) linearLogoComent.findViewById(R.id.txtComentarioDc)), false, isLoyal));
                    ((Button)linearLogoComent.findViewById(R.id.btnOmitirComentarioForm2)).setOnClickListener(new ResponderOtroDC(context, valorOtro, true, ((EditText) linearLogoComent.findViewById(R.id.txtComentarioDc)), false, isLoyal));
                }
                else
                {
                    linearLogoComent.findViewById(R.id.btnOmitirComentarioForm1).setOnClickListener(new AvanzarClickListener(1));
                    linearLogoComent.findViewById(R.id.btnOmitirComentarioForm2).setOnClickListener(new AvanzarClickListener(1));
                }

                linearLogoComent.findViewById(R.id.txtComentarioDc).setOnFocusChangeListener(new OnFocusTextComentarioDCListener(context, linearLogo, botonesLayout1, (Button) linearLogoComent.findViewById(R.id.btnComentarForm2), (Button) linearLogoComent.findViewById(R.id.btnOmitirComentarioForm2)));
                ((EditText)linearLogoComent.findViewById(R.id.txtComentarioDc)).addTextChangedListener(onPressKeyListener);
                // Step passed to avanzar: 1 when not loyal, otherwise 4 with npsPrimeroActivado
                // and 2 without.
                avanzar((isLoyal)?((npsPrimeroActivado)? 4:2):1);
            } else {
                linearLogo.setVisibility(View.VISIBLE);
                avanzar( ((npsPrimeroActivado)? 4 : 2) );
            }
        }
    }

    private void configurarTextoFormularioComentario(EncuestaDTO encuestaActual, TextView textViewComentario) {
        int idioma = encuestaActual.getIdioma();

        // 1 selects the _eng string, 2 or 4 the _pt string, and any other value the default one.
        // obtenerTextoTipoPorIdioma and configurarBackgroundBotonOmitir use the same mapping.
        if (idioma == 1) textViewComentario.setText(R.string.escribeTuComentario_eng);
        else if (idioma == 2 || idioma == 4) textViewComentario.setText(R.string.escribeTuComentario_pt);
        else textViewComentario.setText(R.string.escribeTuComentario);
    }

    private String crearBuzonesPersonalizados(EncuestaDTO encuestaActual, LinearLayout recomiendasDcOpcionesLayout, TextView textViewComentario) {
        String tipoItemBuzonOtros = "";
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT
        );
        int bordenes = (int) getBaseContext().getResources().getDimension(R.dimen.margenBtnComentarios);
        params.setMargins(bordenes, bordenes, bordenes, bordenes);
        // Buttons are added in getItemsBuzon order, all sharing one params object. The skip button
        // is always appended last.
        for (ItemBuzonDTO item : encuestaActual.getItemsBuzon()) {
            BitmapDrawable tipoComentario = new BitmapDrawable(getResources(), item.getBitmap());
            ImageButton botonRecomienda = new ImageButton(this);

            botonRecomienda.setBackground(tipoComentario);
            recomiendasDcOpcionesLayout.addView(botonRecomienda, params);
            botonRecomienda.setLayoutParams(params);

            String nomTipo = obtenerTextoTipoPorIdioma(encuestaActual, item);
            // If several items have idTipo 2, the last one's name is returned. If none do, "" is
            // returned.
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
        agregarBotonOmitir(encuestaActual, recomiendasDcOpcionesLayout, bordenes);

        return tipoItemBuzonOtros;
    }

    private String obtenerTextoTipoPorIdioma(EncuestaDTO encuestaActual, ItemBuzonDTO item) {
        int idioma = encuestaActual.getIdioma();
        String nomTipo;

        if (idioma == 1) {
            nomTipo = item.getTipoIngles();
        } else if (idioma == 2 || idioma == 4) {
            nomTipo = item.getTipoPortugues();
            if (nomTipo != null && !nomTipo.isEmpty()) {
                String nomMinus = nomTipo.toLowerCase();
                // The check runs on the lowercased text, so "Seu x" is not prefixed twice. idTipo
                // 1 takes "seu", every other type takes "sua". For example, "Atendimento" with
                // idTipo 1 becomes "seu atendimento".
                if (!(nomMinus.startsWith("seu") || nomMinus.startsWith("sua"))) {
                    nomTipo = (item.getIdTipo() == 1) ? "seu " + nomTipo : "sua " + nomTipo;
                }
            }
        } else {
            nomTipo = item.getNomTipo();
        }
        // Every language path is lowercased, and a null name becomes "".
        return nomTipo != null ? nomTipo.toLowerCase() : "";
    }

    private void agregarBotonOmitir(EncuestaDTO encuestaActual, LinearLayout recomiendasDcOpcionesLayout, int bordenes) {
        ImageButton omitirBtn;
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(bordenes, bordenes, bordenes, bordenes);

        omitirBtn = new ImageButton(this);
        recomiendasDcOpcionesLayout.addView(omitirBtn, params);

        // params is the same object given to addView, so this replaces the margins set above. The
        // button ends with only a left margin.
        params.setMargins(
                (int) getBaseContext().getResources().getDimension(R.dimen.margenBotonOmitirComentario),
                0, 0, 0);
        omitirBtn.setLayoutParams(params);
        omitirBtn.setOnClickListener(new AvanzarClickListener(2));

        configurarBackgroundBotonOmitir(encuestaActual, omitirBtn);
    }

    private void configurarBackgroundBotonOmitir(EncuestaDTO encuestaActual, ImageButton omitirBtn) {
        int idioma = encuestaActual.getIdioma();
        int tipoIconos = encuestaActual.getTipoIconos();
        int idInstancia = sesion.getUsuario().getIdInstancia();
        // The constant is split on "," and compared as whole strings, so id 12 does not match an
        // entry "112".
        boolean esInstanciaPesco = Arrays.asList(Constantes.strInstanciasPesco.split(",")).contains(String.valueOf(idInstancia));

        int resourceId = R.drawable.btn_omitir_es;

        // Order of precedence: instance list, then language, then tipoIconos. The per-instance
        // buttons apply only to Spanish with tipoIconos 1.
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
        return getResources().getIdentifier(nombreRecurso, "drawable", getPackageName());
    }

    void onTerminosCheckbox1Changed(final TextView textViewChkBox1, final EncuestaDTO encuestaActual, final Session sesion, final TextView textViewChkBox2, final CheckBox chkBox2, CompoundButton compoundButton, boolean isChecked) {
        // The TextView keeps "1" or "0" as the box state. An empty text means it has not been set
        // yet.
        textViewChkBox1.setText(String.valueOf(isChecked ? 1 : 0));
        if (respuestaActual == null) respuestaActual = new RespuestaDTO();

        respuestaActual.setTerminosV2idCheckbox1(encuestaActual.getTerminosV2Id1());
        respuestaActual.setTerminosV2valor1(isChecked ? 1 : 0);

        // An empty textViewChkBox2 means the second box was never touched. If its text exists and
        // is optional, an explicit 0 is recorded so the answer carries both checkbox values.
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

        // Mirror of onTerminosCheckbox1Changed. An untouched, optional first box is recorded as 0.
        if (sesion.getEncuestaActual().getTerminosV2Texto1() != null && sesion.getEncuestaActual().getTerminosV2Texto1().length() > 0 && sesion.getEncuestaActual().getTerminosV2Obligatorio1() == 0 && textViewChkBox1.length() == 0 ) {
            chkBox1.setChecked(false);
            textViewChkBox1.setText(String.valueOf(0));
            respuestaActual.setTerminosV2idCheckbox1(sesion.getEncuestaActual().getTerminosV2Id1());
            respuestaActual.setTerminosV2valor1(0);
        }
    }

    private void configurarTerminos(TextView textViewTerminos, String textoTerm, int pObligatorio, int linkStartIndex, int linkEndIndex, final String url) {
        // Empty text hides the line and sets no link.
        if (textoTerm.length() == 0) {
            textViewTerminos.setVisibility(View.GONE);
            return;
        }

        String texto = textoTerm;
        // The asterisk marks a mandatory term. It is appended after the link range is chosen, so
        // it is never part of the link.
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

        // Indices refer to textoTerm. If they are out of range, the text is shown without a link.
        if (linkStartIndex >= 0 && linkEndIndex <= textoTerm.length()) {
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not extend
            // the link.
            spannableString.setSpan(clickableSpan, linkStartIndex, linkEndIndex, 33);
        }

        textViewTerminos.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan gets no clicks.
        textViewTerminos.setMovementMethod(LinkMovementMethod.getInstance());
        textViewTerminos.setVisibility(View.VISIBLE);
    }

    private void mostrarPdfModalAsync(final String url) {
        new Thread(() -> {
            try {
                // The download runs off the UI thread. Showing the dialog and the toast is posted
                // back with runOnUiThread, because views and fragment transactions must be used on
                // the main thread.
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
        // The answer is saved before the timers are cleared and the activity closes.
        guardaRespuestaActual();
        // Pending restarts and fallbacks are removed so neither runs after finish().
        handler.removeCallbacks(reiniciaEncuestaRunnable);
        handler.removeCallbacks(animacionFallbackRunnable);
        esEnMovimiento = false;
        timestampInicioAnimacion = 0L;

        // WakeLock.release() throws when the lock is not held, so it is checked first.
        if (wakelock.isHeld()) {
            wakelock.release();
        }
        finish();
    }

    private void animar(View nuevaEncuesta, boolean isAdelante) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animation;

        if (isAdelante) {
            // Fractions of the view's own width. Forward, the new view slides in from one width to
            // the right, from 1.0 to 0.
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
        } else {
            // Backward, the view moves from 0 to one width left, -1.0.
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f
            );
        }

        // Must stay below the one-second fallback delay in AnimacionEncuestaListener.
        animation.setDuration(500L);
        animation.setAnimationListener(new AnimacionEncuestaListener());
        animationSet.addAnimation(animation);
        nuevaEncuesta.startAnimation(animation);
    }

    private void animarContrario(View vieja, boolean isAdelante) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation animation;

        if (isAdelante) {
            // Forward, the old view moves from -1.0 to 0. Backward, it moves from 0 to 1.0. Both
            // use the same 500 ms and listener as animar.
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

    // Limpia el estado de animación si onAnimationEnd no llega a ejecutarse
    private final Runnable animacionFallbackRunnable = () -> {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone. This
        // avoids touching state of an activity that is already gone.
        if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
            Log.w("ANIMACION", "Fallback ejecutado - limpiando esEnMovimiento");
            esEnMovimiento = false;
            timestampInicioAnimacion = 0L;
        }
    };

    class AnimacionEncuestaListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            handler.removeCallbacks(animacionFallbackRunnable);
            // One second is twice the 500 ms animation. If onAnimationEnd never arrives, the
            // fallback still clears esEnMovimiento. Removing before posting keeps a single pending
            // fallback even when both views start animating.
            handler.postDelayed(animacionFallbackRunnable, 1000L);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Cancelling here stops the fallback from running after a normal end.
            handler.removeCallbacks(animacionFallbackRunnable);
            esEnMovimiento = false;
            timestampInicioAnimacion = 0L;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // no hace nada
        }
    }

}
