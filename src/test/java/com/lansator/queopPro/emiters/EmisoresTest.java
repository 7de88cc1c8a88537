/*
 * Checks what the emitters send to the service rule. AlarmaEncuestaJSON posts an alarm, and
 * KeepAliveEmiter sends keep-alives with the current survey, the device and the network type,
 * repeating while the dashboard is up and stopping on stop. The timing tests shrink the static
 * Constantes.keepAliveDelay to 500 ms and restore it in finally so other tests keep the normal
 * delay. The last test covers an uploaded answer that the service asks to resend.
 */
package com.lansator.queopPro.emiters;

import static com.lansator.queopPro.ConServicio.contexto;
import static com.lansator.queopPro.ConServicio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.lansator.queopPro.ConServicio;
import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.dbo.Conexion;
import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dboJSON.AlarmaEncuestaJSON;
import com.lansator.queopPro.dto.AlarmaDTO;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.receivers.NetworkStateReceiver;
import com.lansator.queopPro.receivers.NetworkStateReceiverTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EmisoresTest {

    @Rule
    public ConServicio conServicio = new ConServicio();

    @Test
    public void laAlarmaLlegaAlServicio() throws Exception {
        ConServicio.entrar("lista");
        AlarmaDTO alarma = new AlarmaDTO();
        alarma.setIqRespuesta(2.5);
        alarma.setIdAsignacion(701);

        // Read right after the call with no esperar, so the alarm must have reached the service by
        // the time alarmaEncuesta returns; it is the first one received.
        AlarmaEncuestaJSON.alarmaEncuesta(alarma, contexto());

        JsonObject recibida = conServicio.servicio.getAlarmas().get(0);
        assertEquals(2.5, recibida.get("iqRespuesta").getAsDouble(), 0);
        assertEquals(701, recibida.get("idAsignacion").getAsInt());
    }

    @Test
    public void laEncuestaAbiertaEnviaUnKeepAliveConElEstadoDelEquipo() throws Exception {
        // Robolectric's network has no type name; a device's has.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // Setting mTypeName by reflection makes the network report "WIFI", the value expected in
        // tipoRed.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // The keep-alive's date in a zone where it is now one minute past midnight.
        Field campo = KeepAliveEmiter.class.getDeclaredField("df");
        // df is a static DateFormat shared by every KeepAliveEmiter, so changing its zone affects
        // all of them; hence the restore in finally.
        campo.setAccessible(true);
        DateFormat fecha = (DateFormat) campo.get(null);
        TimeZone zona = fecha.getTimeZone();
        // The offset is one minute minus the milliseconds since UTC midnight; at 13:00 UTC that is
        // 60000 - 46800000 = -46740000 ms, so local time reads 00:01, and the pattern below allows
        // about nine minutes for the test to run.
        fecha.setTimeZone(new SimpleTimeZone(60000 - (int) (System.currentTimeMillis() % 86400000L), "medianoche"));
        try {
            ConServicio.abrirEncuesta();
            esperar(() -> conServicio.servicio.getKeepAlives().size() == 1);
        } finally {
            fecha.setTimeZone(zona);
        }

        JsonObject recibido = conServicio.servicio.getKeepAlives().get(0);
        EncuestaDTO encuesta = ConServicio.sesion().getEncuestaActual();
        assertEquals("QP-7-tablet", recibido.get("identificador").getAsString());
        assertEquals(encuesta.getIdEncuesta(), recibido.get("idEncuesta").getAsInt());
        assertEquals(encuesta.getIdAsignacion(), recibido.get("idAsignacion").getAsInt());
        assertEquals(500, recibido.get("idInstancia").getAsInt());
        assertEquals(31, recibido.get("idSucursal").getAsInt());
        assertEquals("5c3a9e17d2b04f68", recibido.get("codTablet").getAsString());
        String hora = recibido.get("fechaActual").getAsString();
        assertTrue(hora, hora.matches("\\d{4}-\\d\\d-\\d\\d 00:0\\d:\\d\\d"));
        assertEquals(Build.MANUFACTURER + " - " + Build.MODEL, recibido.get("modeloTablet").getAsString());
        assertEquals(Build.VERSION.RELEASE, recibido.get("versionAndroid").getAsString());
        assertEquals("WIFI", recibido.get("tipoRed").getAsString());
        assertEquals("1.0", recibido.get("versionApp").getAsString());
        // onStart and onResume both start it: one keep-alive all the same.
        assertEquals(1, conServicio.servicio.getKeepAlives().size());
    }

    @Test
    public void elKeepAliveSigueMientrasElTableroEstaArriba() throws Exception {
        int espera = Constantes.keepAliveDelay;
        Constantes.keepAliveDelay = 500;
        try {
            ConServicio.abrirTablero();
            esperar(() -> conServicio.servicio.getKeepAlives().size() == 1);
            // The sleep lets real time pass the 500 ms delay and idleFor advances the looper clock
            // by the same amount, so the rescheduled run fires and a second keep-alive arrives.
            Thread.sleep(600);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            esperar(() -> conServicio.servicio.getKeepAlives().size() == 2);
        } finally {
            Constantes.keepAliveDelay = espera;
        }
    }

    @Test
    public void elKeepAliveParaAunqueSuEnvioSigaEnCurso() throws Exception {
        int espera = Constantes.keepAliveDelay;
        Constantes.keepAliveDelay = 500;
        try {
            ConServicio.entrar("lista");
            // run sends one keep-alive and stop follows at once, while that send may still be
            // under way; stop must cancel the next run all the same.
            KeepAliveEmiter kae = new KeepAliveEmiter(contexto());
            kae.run();
            kae.stop();
            esperar(() -> conServicio.servicio.getKeepAlives().size() == 1);
            // Two delays' worth of real and looper time pass, and the count must stay at one, so
            // no run is rescheduled after stop.
            Thread.sleep(600);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(600);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Constantes.keepAliveDelay = espera;
        }
        assertEquals(1, conServicio.servicio.getKeepAlives().size());
    }

    @Test
    public void elTableroReenviaLaRespuestaQueElServicioPideComoSeGuardo() throws Exception {
        ConServicio.entrar("lista");
        RespuestaDTO respuesta = NetworkStateReceiverTest.respuesta(2);
        respuesta.setTerminos(1);
        EncuestaDBO.guardaRespuesta(respuesta, contexto());
        // Uploading first gives the answer an idRespuestaServidor on the service, which
        // pedirReenvio then names.
        new NetworkStateReceiver().subirRespuesta(contexto());
        esperar(() -> EncuestaDBO.countEncuestasPorSubir(contexto()) == 0);
        // As a row uploaded before the app kept the upload date (Conexion adds the column empty).
        Conexion.getInstance(contexto()).getWritableDatabase().execSQL("UPDATE respuesta SET fechaSubida = NULL");
        // This is the first and only answer the service has received in this test.
        int idServidor = conServicio.servicio.getRespuestas().get(0).get("idRespuestaServidor").getAsInt();
        conServicio.servicio.pedirReenvio(idServidor);

        // Opening the dashboard must lead to the stored answer being sent again, even though its
        // fechaSubida is now NULL.
        ConServicio.abrirTablero();
        esperar(() -> conServicio.servicio.getRespuestasReenviadas().size() == 1);

        JsonObject reenviada = conServicio.servicio.getRespuestasReenviadas().get(0);
        assertEquals(idServidor, reenviada.get("idRespuestaServidor").getAsInt());
        // The resent body must match what was stored: vote 2, terminos 1 and the same firmaBase64.
        assertEquals(2, reenviada.getAsJsonArray("rPreguntasEncuestas").get(0).getAsJsonObject().get("respuesta").getAsInt());
        assertEquals(1, reenviada.get("terminos").getAsInt());
        assertEquals("iVBORw0KGgo=", reenviada.get("firmaBase64").getAsString());
    }
}
