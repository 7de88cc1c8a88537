/*
 * Adapts a list of surveys to a ListView, one plain TextView row per survey showing its name. The
 * list is held by reference, not copied.
 */
package com.lansator.queopPro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.dto.ListadoEncuestasDTO;

import java.util.ArrayList;

/**
 * Rows of the survey list: each shows the survey's name at Constantes.tamanoLetraListadoEncuesta.
 */
public class EncuestaAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ListadoEncuestasDTO> encuestas;

    public EncuestaAdapter(Context context, ArrayList<ListadoEncuestasDTO> encuestas) {
        this.context = context;
        this.encuestas = encuestas;
    }

    @Override
    public int getCount() {
        return encuestas.size();
    }

    @Override
    public Object getItem(int i) {
        return encuestas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the row's position, not a survey id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is one this adapter built, so the cast holds. Size and padding are set
        // only when a row is created, while the text is set on every call.
        TextView fila = (TextView) view;
        if (fila == null) {
            fila = new TextView(context);
            fila.setTextSize(Constantes.tamanoLetraListadoEncuesta);
            fila.setPadding(24, 24, 24, 24);
        }
        fila.setText(encuestas.get(i).getNombre());
        return fila;
    }
}
