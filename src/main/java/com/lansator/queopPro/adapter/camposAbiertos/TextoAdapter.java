package com.lansator.queopPro.adapter.camposAbiertos;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lansator.queopPro.dto.PreguntaAbiertaDTO;

/**
 * Open field for free text: several lines for tipoPregunta 0, one line for 1. It checks and
 * gives its value as the boleta field does (trimmed text, minimum length when validated); only
 * the keyboard takes any text instead of digits.
 */
public class TextoAdapter extends NumeroBoletaAdapter {

    public TextoAdapter(Context context, PreguntaAbiertaDTO pregunta, TextWatcher listener) {
        super(context, pregunta, listener);
        EditText textoTxt = (EditText) getView();
        if (pregunta.getTipoPregunta() == 0) {
            textoTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            textoTxt.setMinLines(3);
        } else {
            textoTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }
    }
}
