package com.lansator.queopPro.interfaces;

import android.view.View;

import com.lansator.queopPro.TipoComentario;
import com.lansator.queopPro.dto.PreguntaAbiertaDTO;

/**
 * The field of one open question: its view, its value in normal form and its checks.
 */
public interface CamposAbiertosLayoutInterface {
    View getView();

    String getValue();

    int getCountUsedFocus();

    boolean cambiarFoco();

    boolean hasFocus();

    boolean isValido();

    boolean isValido(TipoComentario tipoComentario);

    boolean isNotEmpty();

    void setErroneo();

    void setNormal();

    void setFocusListener(View.OnFocusChangeListener event);

    PreguntaAbiertaDTO getPreguntaAbierta();

    boolean isFocusable();
}
