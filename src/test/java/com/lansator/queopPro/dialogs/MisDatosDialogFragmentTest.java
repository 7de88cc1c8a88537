/*
 * Stores two answers still to be uploaded, one of them with a comment. It then shows
 * MisDatosDialogFragment on a plain Activity and checks that the dialog's message counts two
 * answers and one comment.
 */
package com.lansator.queopPro.dialogs;

import static com.lansator.queopPro.ConServicio.contexto;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.lansator.queopPro.ConServicio;
import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.receivers.NetworkStateReceiverTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MisDatosDialogFragmentTest {

    @Rule
    public ConServicio conServicio = new ConServicio();

    @Test
    public void muestraLasRespuestasYComentariosPorSubir() {
        RespuestaDTO conComentario = NetworkStateReceiverTest.respuesta(2);
        conComentario.setComentario("Muy buena atención");
        EncuestaDBO.guardaRespuesta(conComentario, contexto());
        EncuestaDBO.guardaRespuesta(NetworkStateReceiverTest.respuesta(0), contexto());
        Activity actividad = Robolectric.buildActivity(Activity.class).setup().get();

        new MisDatosDialogFragment().show(actividad.getFragmentManager(), "tagMisDatos");
        // show only commits the fragment transaction; idling the main looper runs it, so the
        // dialog exists before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView mensaje = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The answer built with vote 0 has no comment, so only one of the two stored answers
        // counts as a comment.
        assertEquals("Encuestas por subir: 2\nComentarios por subir: 1", mensaje.getText().toString());
    }
}
