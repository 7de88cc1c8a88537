package com.lansator.queopPro.activities;

import static com.lansator.queopPro.ConServicio.contexto;
import static com.lansator.queopPro.ConServicio.esperar;
import static com.lansator.queopPro.ConServicio.sesion;
import static com.lansator.queopPro.activities.LoginTest.abrir;
import static com.lansator.queopPro.activities.LoginTest.entrar;
import static com.lansator.queopPro.activities.LoginTest.guardadas;
import static com.lansator.queopPro.activities.LoginTest.listado;
import static com.lansator.queopPro.activities.LoginTest.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansator.queopPro.ConServicio;
import com.lansator.queopPro.R;
import com.lansator.queopPro.controller.LoginController;
import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dto.ListadoEncuestasDTO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.dto.RespuestaPreguntaEncuestaDTO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EncuestaTest {

    @Rule
    public ConServicio conServicio = new ConServicio();

    private static final String CARAS3 = "9e0d3f1c2b7a4e58a6c1d2f3b4a59687";
    private static final String ESTRELLAS = "4c8e2a7f9b1d3e5a7c9e1b3d5f7a9c2e";
    private static final String CARAS7 = "c2316292ce3dba0ecbe55f46183f70da";

    static void pasar(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The page of the survey that is on screen (the welcome image lies over the pages). */
    static View paginaVisible(Encuesta encuesta) {
        View imagen = encuesta.findViewById(R.id.imgBackgroundBienvenida);
        if (imagen != null && ((View) imagen.getParent()).getVisibility() == View.VISIBLE) {
            return (View) imagen.getParent();
        }
        ViewGroup paginas = encuesta.findViewById(R.id.contenidoEncuesta);
        View visible = null;
        for (int i = 0; i < paginas.getChildCount(); i++) {
            if (paginas.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertTrue("una sola página a la vista", visible == null);
                visible = paginas.getChildAt(i);
            }
        }
        return visible;
    }

    /**
     * Taps the welcome, if any, and the given option (index in its row) of each page with options:
     * a question, the DC or NPS faces, or the NPS scale (then its button, the page's last view).
     * The pages with a skip button (NPS motive, DC items or "Otro") are skipped on the way and
     * after the last option.
     */
    static void responder(Encuesta encuesta, int... opciones) {
        for (int i = 0; ; pasar(1000)) {
            ViewGroup pagina = (ViewGroup) paginaVisible(encuesta);
            ViewGroup fila = pagina.findViewById(R.id.opcionesLayout);
            if (pagina.findViewById(R.id.btnOmitirComentarioForm1) != null) {
                pagina.findViewById(R.id.btnOmitirComentarioForm1).performClick();
            } else if (fila == null && i == 0) {
                pagina.performClick();
            } else if (fila == null || i == opciones.length) {
                return;
            } else if (fila.getChildAt(0) instanceof RadioGroup) {
                ((RadioGroup) fila.getChildAt(0)).getChildAt(opciones[i++]).performClick();
                pagina.getChildAt(pagina.getChildCount() - 1).performClick();
            } else {
                fila.getChildAt(opciones[i++]).performClick();
            }
        }
    }

    static String votos(List<RespuestaPreguntaEncuestaDTO> votos) {
        StringBuilder s = new StringBuilder();
        for (RespuestaPreguntaEncuestaDTO v : votos) s.append(v.getIdPregunta()).append(':').append(v.getRespuesta()).append(' ');
        return s.toString().trim();
    }

    /**
     * The last answer at the service, its votes checked against the local copy that it was
     * uploaded from; then its NPS score and DC face, if any.
     */
    private String respuestaSubida(int cuantas) {
        esperar(() -> conServicio.servicio.getRespuestas().size() == cuantas && EncuestaDBO.countEncuestasPorSubir(contexto()) == 0);
        JsonObject subida = conServicio.servicio.getRespuestas().get(cuantas - 1);
        StringBuilder s = new StringBuilder();
        for (JsonElement v : subida.getAsJsonArray("rPreguntasEncuestas")) {
            s.append(v.getAsJsonObject().get("idPregunta").getAsInt()).append(':')
                    .append(v.getAsJsonObject().get("respuesta").getAsInt()).append(' ');
        }
        RespuestaDTO local = EncuestaDBO.getRespuestaByidServidor(contexto(), subida.get("idRespuestaServidor").getAsInt());
        assertEquals(s.toString().trim(), votos(local.getrPreguntasEncuestas()));
        if (subida.has("respuestaNps")) s.append("nps:").append(subida.getAsJsonObject("respuestaNps").get("valor")).append(' ');
        if (subida.has("respuestaDc")) s.append("dc:").append(subida.getAsJsonObject("respuestaDc").get("resp")).append(' ');
        return s.toString().trim();
    }

    /** Opens the survey from the list, as after "load another survey" (the list closes on it). */
    static Encuesta abrirDelListado(ListaEncuesta lista, String hash) {
        ListView listView = lista.findViewById(R.id.listViewListadoEncuestas);
        esperar(() -> listView.getAdapter() != null && guardadas(hash));
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (hash.equals(((ListadoEncuestasDTO) listView.getAdapter().getItem(i)).getHash())) {
                listView.performItemClick(null, i, i);
            }
        }
        return abrir(Encuesta.class, siguiente(lista));
    }

    static ListaEncuesta otraLista() {
        LoginController.deleteEncuestaActual(contexto());
        return Robolectric.buildActivity(ListaEncuesta.class).setup().get();
    }

    /** What the page on screen shows: its text, or "imagen" for the welcome image. */
    static String enPantalla(Encuesta encuesta) {
        View pagina = paginaVisible(encuesta);
        for (int id : new int[]{R.id.bienvenidaTxt, R.id.preguntaTxt, R.id.despedidaTxt}) {
            TextView texto = pagina.findViewById(id);
            if (texto != null) return texto.getText().toString();
        }
        return "imagen";
    }

    /**
     * Answers the i-th survey of a test as its case says (options tapped, first page, votes,
     * assignment), checks its answer and alarm at the service and waits out the farewell.
     */
    private void responderYComprobar(Encuesta encuesta, int i, Object[] caso) {
        assertEquals(caso[2], enPantalla(encuesta));
        responder(encuesta, (int[]) caso[1]);
        EncuestaComentarioCamposTest.omitirComentarioYCampos(encuesta);

        assertEquals(sesion().getEncuestaActual().getDespedida(), enPantalla(encuesta));
        assertEquals(caso[3], respuestaSubida(i + 1));
        esperar(() -> conServicio.servicio.getAlarmas().size() == i + 1);
        assertEquals(caso[4], conServicio.servicio.getAlarmas().get(i).get("idAsignacion").getAsInt());
        pasar(3000);
    }

    @Test
    public void enElListadoCadaJuegoDeCaritasGuardaSubeAlarmaYVuelveAlInicio() {
        ListaEncuesta lista = listado();
        // hash, options tapped (a question's last option is its "no aplica"; then the DC face),
        // first page, votes (and DC face), assignment
        Object[][] casos = {
                {CARAS3, new int[]{0, 3}, "¿Cómo te atendimos?", "1191:0", 705},
                {ESTRELLAS, new int[]{0, 4, 5}, "Calidad del producto", "1061:1 1062:5", 706},
                {CARAS7, new int[]{0, 6, 2}, "imagen", "1021:1 1022:7 dc:2", 702},
        };
        for (int i = 0; i < casos.length; i++) {
            Encuesta encuesta = abrirDelListado(i == 0 ? lista : otraLista(), (String) casos[i][0]);
            responderYComprobar(encuesta, i, casos[i]);
            // After the farewell's timeout the list user's screen starts over.
            assertFalse(encuesta.isFinishing());
            assertEquals(casos[i][2], enPantalla(encuesta));
        }
        // The lowest of the 3 faces is the lowest score.
        assertEquals(0.0, conServicio.servicio.getAlarmas().get(0).get("iqRespuesta").getAsDouble(), 0);
    }

    @Test
    public void enElTableroCadaJuegoDeCaritasGuardaSubeYVuelveAlTablero() {
        SeleccionarEncuesta tablero = abrir(SeleccionarEncuesta.class, siguiente(entrar("tablero", "1234")));
        esperar(() -> tablero.findViewById(R.id.btnEncuesta3).hasOnClickListeners()
                && guardadas("dd49a6e016ebd03e9f7b2d51cfda5e91", "8478301166028ce32d0da77291b18859"));
        // The first survey asks its NPS score first (after the welcome), the second its NPS face
        // after the questions.
        Object[][] casos = {
                {R.id.btnEncuesta2, new int[]{9, 0, 1, 3}, "Welcome! Tell us about your visit.", "1041:1 1042:2 1043:4 nps:9", 712},
                {R.id.btnEncuesta3, new int[]{0, 4, 0}, "Olá! Avalie nosso atendimento.", "1051:1 1052:5 nps:3", 713},
        };
        for (int i = 0; i < casos.length; i++) {
            tablero.findViewById((int) casos[i][0]).performClick();
            Encuesta encuesta = abrir(Encuesta.class, siguiente(tablero));
            responderYComprobar(encuesta, i, casos[i]);
            // After the farewell's timeout the board user's survey closes back to the board.
            assertTrue(encuesta.isFinishing());
        }
    }

    @Test
    public void sinToquesLaEncuestaVuelveSolaAlInicioConLoRespondido() {
        Encuesta encuesta = abrirDelListado(listado(), CARAS3);
        responder(encuesta, 2);
        assertEquals("¿Qué te pareció la rapidez?", enPantalla(encuesta));

        // The vote counts as a touch, so the restart comes one 30 s period later.
        pasar(30000);
        assertEquals("¿Qué te pareció la rapidez?", enPantalla(encuesta));
        pasar(30000);
        assertEquals("¿Cómo te atendimos?", enPantalla(encuesta));
        assertEquals("1191:2", respuestaSubida(1));
    }

    @Test
    public void elBotonMenuAbreElMenuDeAdministracion() {
        Encuesta encuesta = abrirDelListado(listado(), CARAS3);
        ViewGroup pantalla = (ViewGroup) ((ViewGroup) encuesta.findViewById(android.R.id.content)).getChildAt(0);
        Button menu = (Button) pantalla.getChildAt(pantalla.getChildCount() - 2);
        assertEquals(encuesta.getString(R.string.botonMenu), menu.getText().toString());

        menu.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.encuestaActiva));
        assertEquals("Sucursal: Sucursal Centro - Encuesta: Caja rápida",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
