package com.lansator.queopPro.interfaces;

import android.view.View;

/**
 * One page of the survey screen.
 */
public interface LayoutEncuestaAdapterInterface {
    View getLayout();

    void mostrar();

    void ocultar();

    boolean isPreguntaEncuesta();

    /**
     * Shows the option that the customer chose on this page.
     */
    void votar(int opcion);
}
