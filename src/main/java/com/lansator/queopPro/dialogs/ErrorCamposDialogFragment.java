/*
 * Shows a plain alert with the given title and message and a single OK button.
 */
package com.lansator.queopPro.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.lansator.queopPro.R;

/**
 * Tells the respondent which fields are missing or wrong.
 */
public class ErrorCamposDialogFragment extends DialogFragment {

    private String titulo;
    private String mensaje;

    /**
     * setTitulo and setMensaje must be called before the dialog is shown, since onCreateDialog
     * reads these fields.
     */
    public ErrorCamposDialogFragment() {
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(titulo)
                .setMessage(mensaje)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
