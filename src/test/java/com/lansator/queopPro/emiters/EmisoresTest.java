package com.lansator.queopPro.emiters;

import static com.lansator.queopPro.ConServicio.contexto;
import static com.lansator.queopPro.ConServicio.esperar;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.lansator.queopPro.ConServicio;
import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dboJSON.AlarmaEncuestaJSON;
import com.lansator.queopPro.dto.AlarmaDTO;
import com.lansator.queopPro.receivers.NetworkStateReceiver;
import com.lansator.queopPro.receivers.NetworkStateReceiverTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class EmisoresTest {

    @Rule
    public ConServicio conServicio = new ConServicio();

    private void escribirIdentificador() throws Exception {
        FileWriter w = new FileWriter(new File(contexto().getFilesDir(), Constantes.fileIdentificador));
        w.write("QP-7-tablet\n");
        w.close();
    }

    @Test
    public void laAlarmaLlegaAlServicio() throws Exception {
        ConServicio.entrar("lista");
        AlarmaDTO alarma = new AlarmaDTO();
        alarma.setIqRespuesta(2.5);
        alarma.setIdAsignacion(701);

        AlarmaEncuestaJSON.alarmaEncuesta(alarma, contexto());

        JsonObject recibida = conServicio.servicio.getAlarmas().get(0);
        assertEquals(2.5, recibida.get("iqRespuesta").getAsDouble(), 0);
        assertEquals(701, recibida.get("idAsignacion").getAsInt());
    }

    @Test
    public void elKeepAliveLlevaElEstadoDelEquipo() throws Exception {
        ConServicio.entrar("tablero");
        escribirIdentificador();

        new KeepAliveEmiter(contexto()).run();
        esperar(() -> conServicio.servicio.getKeepAlives().size() == 1);

        JsonObject recibido = conServicio.servicio.getKeepAlives().get(0);
        assertEquals("QP-7-tablet", recibido.get("identificador").getAsString());
        assertEquals(500, recibido.get("idInstancia").getAsInt());
        assertEquals(32, recibido.get("idSucursal").getAsInt());
    }

    @Test
    public void reenviaLaRespuestaQueElServicioPide() throws Exception {
        ConServicio.entrar("lista");
        escribirIdentificador();
        EncuestaDBO.guardaRespuesta(NetworkStateReceiverTest.respuesta(2), contexto());
        new NetworkStateReceiver().subirRespuesta(contexto());
        esperar(() -> EncuestaDBO.countEncuestasPorSubir(contexto()) == 0);
        int idServidor = conServicio.servicio.getRespuestas().get(0).get("idRespuestaServidor").getAsInt();
        conServicio.servicio.pedirReenvio(idServidor);

        new ResubirInfoEmiter(contexto()).run();
        esperar(() -> conServicio.servicio.getRespuestasReenviadas().size() == 1);

        JsonObject reenviada = conServicio.servicio.getRespuestasReenviadas().get(0);
        assertEquals(idServidor, reenviada.get("idRespuestaServidor").getAsInt());
        assertEquals(2, reenviada.getAsJsonArray("rPreguntasEncuestas").get(0).getAsJsonObject().get("respuesta").getAsInt());
    }
}
