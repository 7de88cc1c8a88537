/*
 * Robolectric tests of NPS pages (a radio scale or a row of faces) and DC pages (items plus an
 * "Otro" comment), each opened either from the board user's "other survey" list or from the
 * regular list. The helpers tap options, radios and images, then let 1000 ms pass so the next page
 * is on screen. respuestaSubida waits for the single upload and checks its respuestaNps and
 * respuestaDc JSON against Gson's rendering of the local copy. It then returns the local votes and
 * both parts as one string, which each test compares whole.
 */
package com.lansator.queopPro.activities;

import static com.lansator.queopPro.ConServicio.contexto;
import static com.lansator.queopPro.ConServicio.esperar;
import static com.lansator.queopPro.activities.EncuestaTest.abrirDelListado;
import static com.lansator.queopPro.activities.EncuestaTest.enPantalla;
import static com.lansator.queopPro.activities.EncuestaTest.otraLista;
import static com.lansator.queopPro.activities.EncuestaTest.paginaVisible;
import static com.lansator.queopPro.activities.EncuestaTest.pasar;
import static com.lansator.queopPro.activities.EncuestaTest.responder;
import static com.lansator.queopPro.activities.EncuestaTest.votos;
import static com.lansator.queopPro.activities.LoginTest.entrar;
import static com.lansator.queopPro.activities.LoginTest.listado;
import static com.lansator.queopPro.activities.LoginTest.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lansator.queopPro.ConServicio;
import com.lansator.queopPro.R;
import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dto.RespuestaDTO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EncuestaNpsDcTest {

    @Rule
    public ConServicio conServicio = new ConServicio();

    /**
     * Used both to confirm the NPS page opened and that it stays on screen after a rejected
     * submission.
     */
    private static final String PREGUNTA_NPS = "¿Qué tan probable es que nos recomiendes a un amigo?";

    /** Opens a survey of the board user from the list that the menu's "other survey" shows. */
    private static Encuesta delTablero(String hash) {
        // The board user's login is followed to its next screen before the list of other surveys
        // is opened.
        siguiente(entrar("tablero", "1234"));
        return abrirDelListado(otraLista(), hash);
    }

    private static void tocar(Encuesta encuesta, int id) {
        paginaVisible(encuesta).findViewById(id).performClick();
        pasar(1000);
    }

    /** Taps the given option in the row of the page on screen (faces), page after page. */
    private static void elegir(Encuesta encuesta, int... opciones) {
        for (int opcion : opciones) {
            ((ViewGroup) paginaVisible(encuesta).findViewById(R.id.opcionesLayout)).getChildAt(opcion).performClick();
            pasar(1000);
        }
    }

    /** The NPS scale page: the score's radio, if any, then "Responder" (the page's last view). */
    static void puntuar(Encuesta encuesta, int... rb) {
        ViewGroup pagina = (ViewGroup) paginaVisible(encuesta);
        // When no radio id is given, the page is submitted without a score, which is how the
        // mandatory check is triggered.
        for (int id : rb) pagina.findViewById(id).performClick();
        pagina.getChildAt(pagina.getChildCount() - 1).performClick();
        pasar(1000);
    }

    /** Writes on the comment page on screen (NPS motive or DC "Otro") and sends it. */
    static void comentar(Encuesta encuesta, String texto) {
        ((TextView) paginaVisible(encuesta).findViewById(R.id.txtComentarioDc)).setText(texto);
        tocar(encuesta, R.id.btnComentarForm1);
    }

    private static String texto(Encuesta encuesta, int id) {
        return ((TextView) paginaVisible(encuesta).findViewById(id)).getText().toString();
    }

    /**
     * The first answer at the service, its NPS and DC parts checked against the local copy that
     * it was uploaded from: the local votes, then the NPS and DC parts uploaded.
     */
    private String respuestaSubida() {
        // The wait ensures the one answer has arrived and the local row has its server id.
        esperar(() -> conServicio.servicio.getRespuestas().size() == 1 && EncuestaDBO.countEncuestasPorSubir(contexto()) == 0);
        JsonObject subida = conServicio.servicio.getRespuestas().get(0);
        RespuestaDTO local = EncuestaDBO.getRespuestaByidServidor(contexto(), subida.get("idRespuestaServidor").getAsInt());
        // String.valueOf turns an absent part into "null", and Gson renders a null local part as
        // "null" too. A survey without DC therefore compares and ends in "null".
        String nps = String.valueOf(subida.get("respuestaNps")), dc = String.valueOf(subida.get("respuestaDc"));
        assertEquals(nps, new Gson().toJson(local.getRespuestaNps()));
        assertEquals(dc, new Gson().toJson(local.getRespuestaDc()));
        // trim drops the leading space when there are no local votes, so the string starts at the
        // NPS JSON.
        return (votos(local.getrPreguntasEncuestas()) + " " + nps + " " + dc).trim();
    }

    @Test
    public void npsDeEscalaGuardaYSubeElPuntajeYElMotivoDeSuTramo() {
        Encuesta encuesta = delTablero("87924c0a40e2d632e210633b964646ba");
        assertEquals(PREGUNTA_NPS, enPantalla(encuesta));
        // The radio rb7 uploads valor 7. The motive page is the one for that score's band, and the
        // comment's surrounding spaces are dropped on upload.
        puntuar(encuesta, R.id.rb7);
        assertEquals("¿Qué podríamos mejorar?", texto(encuesta, R.id.dcTextViewOtro));
        comentar(encuesta, " Más cajas abiertas ");

        assertEquals("Gracias, tomaremos nota.", enPantalla(encuesta));
        assertEquals("{\"valor\":7,\"comentario\":\"Más cajas abiertas\"} null", respuestaSubida());
    }

    @Test
    public void npsObligatorioSinPuntajeSeRechaza() {
        Encuesta encuesta = delTablero("87924c0a40e2d632e210633b964646ba");
        // Submitting with no radio shows "Esta pregunta es obligatoria" and keeps the NPS page on
        // screen.
        puntuar(encuesta);

        assertEquals("Esta pregunta es obligatoria",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(PREGUNTA_NPS, enPantalla(encuesta));
    }

    @Test
    public void npsDeCaritasPrimeroYDcMultipleConOtroGuardanYSuben() {
        // No welcome: the survey opens on the NPS, then its motive, the questions and the DC.
        Encuesta encuesta = delTablero("31b220f5ea4726be61235b1e5049ca2a");
        assertEquals(PREGUNTA_NPS, enPantalla(encuesta));
        // The second face (index 1) uploads valor 8.
        elegir(encuesta, 1);
        assertEquals("¿Qué podríamos mejorar?", texto(encuesta, R.id.dcTextViewOtro));
        comentar(encuesta, "Avisar antes");
        assertEquals("¿Cómo evalúas la solución a tu problema?", enPantalla(encuesta));
        // The two question votes upload as index plus one: 6 gives 1031:7 and 4 gives 1032:5.
        elegir(encuesta, 6, 4, 2);

        assertEquals("¿Qué fue lo mejor?", texto(encuesta, R.id.dcTextView));
        assertTrue(paginaVisible(encuesta).findViewById(R.id.btnComentarForm1).isShown());
        // In the multiple DC every tapped image is kept. The three items join with colons into
        // valor "216:217:218", and the send button is shown before any item is chosen.
        tocar(encuesta, R.id.image1);
        tocar(encuesta, R.id.image2);
        tocar(encuesta, R.id.image3);
        assertEquals("Cuéntanos qué te gustó", texto(encuesta, R.id.dcTextViewOtro));
        comentar(encuesta, "Muy amable");

        assertEquals("Gracias, trabajaremos para mejorar.", enPantalla(encuesta));
        assertEquals("1031:7 1032:5 {\"valor\":8,\"comentario\":\"Avisar antes\"} "
                + "{\"valor\":\"216:217:218\",\"comentario\":\"Muy amable\",\"resp\":2,\"respReal\":2}", respuestaSubida());
    }

    @Test
    public void dcSimpleConOtroGuardaYSubeElItemYElComentario() {
        Encuesta encuesta = abrirDelListado(listado(), "c2316292ce3dba0ecbe55f46183f70da");
        // Index 0 and index 6 upload as 1021:1 and 1022:7. The test has no NPS, so respuestaNps is
        // "null".
        responder(encuesta, 0, 6);
        assertEquals("¿Qué influyó más en tu nota?", enPantalla(encuesta));
        elegir(encuesta, 0);
        assertEquals("¿Qué fue lo peor?", texto(encuesta, R.id.dcTextView));
        // The simple DC keeps only the one item tapped, uploaded as valor "203" with resp 0.
        tocar(encuesta, R.id.image3);
        assertEquals("Cuéntanos qué pasó", texto(encuesta, R.id.dcTextViewOtro));
        comentar(encuesta, "Nadie en caja");

        assertEquals("¡Gracias por visitarnos!", enPantalla(encuesta));
        assertEquals("1021:1 1022:7 null {\"valor\":\"203\",\"comentario\":\"Nadie en caja\",\"resp\":0,\"respReal\":0}", respuestaSubida());
    }
}
