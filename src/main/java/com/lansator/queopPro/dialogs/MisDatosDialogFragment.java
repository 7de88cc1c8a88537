/*
 * Shows a one-button dialog with the counts of answers and comments waiting to be uploaded, read
 * from EncuestaDBO each time the dialog is built.
 */
package com.lansator.queopPro.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.lansator.queopPro.R;
import com.lansator.queopPro.dbo.EncuestaDBO;

/**
 * "Mis datos": how many answers and comments of this tablet wait to be uploaded.
 */
public class MisDatosDialogFragment extends DialogFragment {

    /**
     * Kept public and empty because the framework recreates a DialogFragment through its
     * no-argument constructor, for example after a configuration change.
     */
    public MisDatosDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both counts are read once here, so the message does not refresh while the dialog stays
        // open; the OK button with a null listener still dismisses it.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.misDatosTitulo)
                .setMessage(getString(R.string.misDatosPorSubir,
                        EncuestaDBO.countEncuestasPorSubir(getActivity()),
                        EncuestaDBO.countComentariosPorSubir(getActivity())))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
