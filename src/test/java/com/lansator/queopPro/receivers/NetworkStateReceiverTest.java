/*
 * Checks how NetworkStateReceiver uploads the answers stored by EncuestaDBO. subirRespuesta sends
 * every pending answer and keeps the id the service returns for each. Offline it keeps them until
 * a connectivity broadcast finds the network back. Opening the survey screen uploads a pending
 * answer exactly once.
 */
package com.lansator.queopPro.receivers;

import static com.lansator.queopPro.ConServicio.contexto;
import static com.lansator.queopPro.ConServicio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.lansator.queopPro.ConServicio;
import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.dto.RespuestaNpsDTO;
import com.lansator.queopPro.dto.RespuestaPreguntaEncuestaDTO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Rule
    public ConServicio conServicio = new ConServicio();

    /**
     * Builds an answer for idEncuesta 101, idAsignacion 701 and idInstancia 500, with one answer
     * to question 1011 holding voto, an NPS value of 9 and a fixed signature; voto lets tests tell
     * answers apart, and other test classes reuse this builder.
     */
    public static RespuestaDTO respuesta(int voto) {
        RespuestaDTO r = new RespuestaDTO();
        r.setIdEncuesta(101);
        r.setIdAsignacion(701);
        r.setIdInstancia(500);
        RespuestaPreguntaEncuestaDTO rpe = new RespuestaPreguntaEncuestaDTO();
        rpe.setIdPregunta(1011);
        rpe.setRespuesta(voto);
        r.getrPreguntasEncuestas().add(rpe);
        RespuestaNpsDTO nps = new RespuestaNpsDTO();
        nps.setValor(9);
        r.setRespuestaNps(nps);
        r.setFirmaBase64("iVBORw0KGgo=");
        return r;
    }

    @Test
    public void subeLasRespuestasGuardadasYAnotaSuIdDeServidor() throws Exception {
        ConServicio.entrar("lista");
        EncuestaDBO.guardaRespuesta(respuesta(2), contexto());
        EncuestaDBO.guardaRespuesta(respuesta(0), contexto());

        new NetworkStateReceiver().subirRespuesta(contexto());
        // Waits for both the two requests and the local pending count reaching zero, so the rows
        // are marked before they are read below.
        esperar(() -> conServicio.servicio.getRespuestas().size() == 2 && EncuestaDBO.countEncuestasPorSubir(contexto()) == 0);

        // With every row uploaded, getRespuestaNoUploaded finds none and returns null.
        assertNull(EncuestaDBO.getRespuestaNoUploaded(contexto()));
        List<JsonObject> recibidas = conServicio.servicio.getRespuestas();
        JsonObject primera = recibidas.get(0);
        assertEquals(2, primera.getAsJsonArray("rPreguntasEncuestas").get(0).getAsJsonObject().get("respuesta").getAsInt());
        assertEquals(9, primera.getAsJsonObject("respuestaNps").get("valor").getAsInt());
        assertEquals("iVBORw0KGgo=", primera.get("firmaBase64").getAsString());
        int idServidor = primera.get("idRespuestaServidor").getAsInt();
        // The id the service returned is stored with the row, so looking it up gives back the
        // answer with vote 2.
        assertEquals(2, EncuestaDBO.getRespuestaByidServidor(contexto(), idServidor).getrPreguntasEncuestas().get(0).getRespuesta());
    }

    @Test
    public void sinRedEsperaYSubeCuandoLaRedVuelve() throws Exception {
        ConServicio.entrar("lista");
        ConnectivityManager cm = (ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored after sinRed.
        android.net.NetworkInfo red = cm.getActiveNetworkInfo();
        ConServicio.sinRed();
        EncuestaDBO.guardaRespuesta(respuesta(1), contexto());
        NetworkStateReceiver receptor = new NetworkStateReceiver();
        receptor.subirRespuesta(contexto());
        esperar(() -> true);
        // The sleep gives any upload that did start time to finish before checking that the answer
        // is still pending.
        Thread.sleep(300);
        assertEquals(1, EncuestaDBO.countEncuestasPorSubir(contexto()));

        // A connectivity broadcast while still offline must upload nothing.
        receptor.onReceive(contexto(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Thread.sleep(300);
        assertEquals(0, conServicio.servicio.getRespuestas().size());

        // With the saved network back, the same broadcast must start the upload.
        Shadows.shadowOf(cm).setActiveNetworkInfo(red);
        receptor.onReceive(contexto(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        esperar(() -> EncuestaDBO.countEncuestasPorSubir(contexto()) == 0);
        assertEquals(1, conServicio.servicio.getRespuestas().size());
    }

    @Test
    public void laListaYLaEncuestaSubenLaRespuestaPendienteUnaSolaVez() throws Exception {
        EncuestaDBO.guardaRespuesta(respuesta(2), contexto());

        // Both screens ask for the upload as they open.
        ConServicio.abrirEncuesta();
        esperar(() -> EncuestaDBO.countEncuestasPorSubir(contexto()) == 0);
        // The extra sleep after the count reaches zero gives a duplicate upload time to arrive, so
        // a count of one shows the two screens did not both send it.
        Thread.sleep(300);
        assertEquals(1, conServicio.servicio.getRespuestas().size());
    }
}
