package com.lansator.queopPro.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.lansator.queopPro.interfaces.LayoutEncuestaAdapterInterface;

/**
 * One page of the survey screen: a view that avanzar shows or hides. A question page also holds
 * its options, each view tagged with the value it votes; any other page has none.
 */
public class PaginaEncuestaAdapter implements LayoutEncuestaAdapterInterface {

    private View layout;
    private ViewGroup opciones;

    public PaginaEncuestaAdapter(View layout, ViewGroup opciones) {
        this.layout = layout;
        this.opciones = opciones;
    }

    @Override
    public View getLayout() {
        return layout;
    }

    @Override
    public void mostrar() {
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void ocultar() {
        layout.setVisibility(View.GONE);
    }

    @Override
    public boolean isPreguntaEncuesta() {
        return opciones != null;
    }

    /**
     * The vote listener marks the chosen view; the other options lose their mark, so only the
     * last choice stays highlighted.
     */
    @Override
    public void votar(int opcion) {
        for (int i = 0; i < opciones.getChildCount(); i++) {
            View v = opciones.getChildAt(i);
            if (!Integer.valueOf(opcion).equals(v.getTag())) {
                v.setBackground(null);
            }
        }
    }
}
