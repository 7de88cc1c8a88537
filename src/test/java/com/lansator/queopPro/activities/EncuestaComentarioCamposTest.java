/*
 * Robolectric tests of what follows a survey's questions: the comment box and its types, the
 * open-field pages with their mandatory and validated fields, the terms dialogs, the signature pad
 * and the terms-v2 link. Each test opens a survey by its hash, moves through pages with click
 * helpers that let time pass, and reads dialogs and on-screen text. It then waits with subida
 * until the stub service has the answer and no local answer is pending. The upload is compared
 * with the local copy from EncuestaDBO: pares renders an uploaded list as "id:respuesta" pairs,
 * and abiertas asserts that the local open answers match it.
 */
package com.lansator.queopPro.activities;

import static com.lansator.queopPro.ConServicio.contexto;
import static com.lansator.queopPro.ConServicio.esperar;
import static com.lansator.queopPro.activities.EncuestaNpsDcTest.puntuar;
import static com.lansator.queopPro.activities.EncuestaTest.abrirDelListado;
import static com.lansator.queopPro.activities.EncuestaTest.enPantalla;
import static com.lansator.queopPro.activities.EncuestaTest.paginaVisible;
import static com.lansator.queopPro.activities.EncuestaTest.pasar;
import static com.lansator.queopPro.activities.EncuestaTest.responder;
import static com.lansator.queopPro.activities.LoginTest.abrir;
import static com.lansator.queopPro.activities.LoginTest.entrar;
import static com.lansator.queopPro.activities.LoginTest.guardadas;
import static com.lansator.queopPro.activities.LoginTest.listado;
import static com.lansator.queopPro.activities.LoginTest.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansator.queopPro.ConServicio;
import com.lansator.queopPro.R;
import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dbo.FirmaDBO;
import com.lansator.queopPro.dto.RespuestaDTO;
import com.lansator.queopPro.dto.RespuestaPreguntaAbiertaDTO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EncuestaComentarioCamposTest {

    /**
     * Gives each test a stub service whose received answers and served files are read back.
     */
    @Rule
    public ConServicio conServicio = new ConServicio();

    /**
     * After the click it calls pasar(1000), so the next lookup of the visible page sees the page
     * the click leads to.
     */
    private static void pulsar(View v) {
        v.performClick();
        pasar(1000);
    }

    /** Skips the comment box and leaves the open fields as they are, as a customer in a hurry. */
    static void omitirComentarioYCampos(Encuesta encuesta) {
        // The skip is the last child of the type buttons. Each step is guarded by a null check, so
        // the helper also works on surveys with no comment or fields page. The visible page is
        // looked up again for each button because every click can change it.
        ViewGroup tipos = paginaVisible(encuesta).findViewById(R.id.opcionesLayout);
        if (tipos != null) pulsar(tipos.getChildAt(tipos.getChildCount() - 1));
        for (int id : new int[]{R.id.btnOmitirComentarioForm1, R.id.btnOmitirCampos}) {
            View boton = paginaVisible(encuesta).findViewById(id);
            if (boton != null) pulsar(boton);
        }
    }

    /** The field of the i-th open question on screen: on the open-fields page or the welcome. */
    private static View campo(Encuesta encuesta, int i) {
        View pagina = paginaVisible(encuesta);
        TableLayout tabla = pagina.findViewById(R.id.tablaCampos);
        // The welcome page has no tablaCampos id, so its second child is taken as the table.
        if (tabla == null) tabla = (TableLayout) ((ViewGroup) pagina).getChildAt(1);
        // Row i holds its input at column 1.
        return ((TableRow) tabla.getChildAt(i)).getChildAt(1);
    }

    private static void escribir(Encuesta encuesta, int i, String texto) {
        View campo = campo(encuesta, i);
        // The RUT's text box sits in a container.
        ((EditText) (campo instanceof EditText ? campo : ((ViewGroup) campo).getChildAt(0))).setText(texto);
    }

    /**
     * The start button is the welcome's last child. Clicking it also runs the welcome's
     * validation, which is how the tests trigger "Complete el campo" and the RUT check.
     */
    private static void comenzar(Encuesta encuesta) {
        ViewGroup bienvenida = (ViewGroup) paginaVisible(encuesta);
        pulsar(bienvenida.getChildAt(bienvenida.getChildCount() - 1));
    }

    /**
     * This is the latest dialog shown so far, so the tests read it right after the click that is
     * expected to show a new one.
     */
    private static AlertDialog dialogo() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String mensaje() {
        return shadowOf(dialogo()).getMessage().toString();
    }

    private static void comentar(Encuesta encuesta, String texto) {
        ((EditText) paginaVisible(encuesta).findViewById(R.id.txtComentario)).setText(texto);
        pulsar(paginaVisible(encuesta).findViewById(R.id.btnComentarForm1));
    }

    /** The registration survey at its fields page: a valid RUT on the welcome, then its question. */
    private static Encuesta registro() {
        // The survey's single question is answered with option 2 to reach the fields page.
        Encuesta encuesta = abrirDelListado(listado(), "f6872a1d301aff5f5dbbc31a3dfd0260");
        escribir(encuesta, 0, "12.345.678-5");
        comenzar(encuesta);
        responder(encuesta, 2);
        return encuesta;
    }

    /**
     * Draws one stroke on the pad: down at (10,10), move at (60,40) after 50 ms, up at (120,90)
     * after 100 ms, all sharing downTime t. The later "Debe firmar" check shows this counts as a
     * signature.
     */
    private static void firmar(Encuesta encuesta) {
        View firma = encuesta.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        firma.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        firma.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        firma.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 90, 0));
    }

    private JsonObject subida(int cuantas) {
        // Waiting until exactly cuantas answers have arrived and nothing is pending locally
        // ensures the local row already carries its server id, which local() needs. subida(1)
        // returns index 0.
        esperar(() -> conServicio.servicio.getRespuestas().size() == cuantas && EncuestaDBO.countEncuestasPorSubir(contexto()) == 0);
        return conServicio.servicio.getRespuestas().get(cuantas - 1);
    }

    private static RespuestaDTO local(JsonObject subida) {
        // The local answer is found by the server id that the upload carries.
        return EncuestaDBO.getRespuestaByidServidor(contexto(), subida.get("idRespuestaServidor").getAsInt());
    }

    /** "idPregunta:respuesta" of each entry of one of the uploaded answer's lists. */
    private static String pares(JsonObject subida, String lista) {
        // For example, [{idPregunta:1041, respuesta:"1"}, {idPregunta:1042, respuesta:"2"}] builds
        // "1041:1 1042:2 " and is trimmed to "1041:1 1042:2". An empty list gives "".
        StringBuilder s = new StringBuilder();
        for (JsonElement a : subida.getAsJsonArray(lista)) {
            s.append(a.getAsJsonObject().get("idPregunta").getAsInt()).append(':').append(a.getAsJsonObject().get("respuesta").getAsString()).append(' ');
        }
        return s.toString().trim();
    }

    /** The open answers as uploaded, checked against the local copy they were uploaded from. */
    private static String abiertas(JsonObject subida) {
        // The same format is built from the local open answers, so the assertion requires both
        // copies to match in content and in order.
        StringBuilder l = new StringBuilder();
        for (RespuestaPreguntaAbiertaDTO a : local(subida).getrPreguntasAbiertas()) l.append(a.getIdPregunta()).append(':').append(a.getRespuesta()).append(' ');
        assertEquals(pares(subida, "rPreguntasAbiertas"), l.toString().trim());
        return l.toString().trim();
    }

    @Test
    public void elBuzonGuardaElComentarioConSuTipoYElRechazoDeLosTerminos() {
        // The email goes in the welcome's field. The second type button (the sugerencia) is stored
        // as tipoComentario 2, and the trailing space of the comment is dropped on upload.
        Encuesta encuesta = abrirDelListado(listado(), "a6b21ee8a1baaa31cb4e203be3743738");
        escribir(encuesta, 0, "ana@correo.cl");
        comenzar(encuesta);
        assertEquals("¿Qué quieres contarnos?", enPantalla(encuesta));
        // The standard buttons: felicitación, sugerencia, reclamo, omitir.
        pulsar(((ViewGroup) paginaVisible(encuesta).findViewById(R.id.opcionesLayout)).getChildAt(1));
        assertEquals("Escribe tu comentario", ((TextView) paginaVisible(encuesta).findViewById(R.id.tituloComentario)).getText().toString());
        comentar(encuesta, "Abran más cajas ");

        // On the farewell the email given asks for the terms, and the answer waits for the choice.
        assertEquals("Gracias por tu sugerencia.", enPantalla(encuesta));
        // Nothing is uploaded while the terms dialog waits. Its negative button, the rejection, is
        // stored as terminos 2.
        assertEquals(0, conServicio.servicio.getRespuestas().size());
        pulsar(dialogo().getButton(AlertDialog.BUTTON_NEGATIVE));
        JsonObject subida = subida(1);
        assertEquals("Abran más cajas", subida.get("comentario").getAsString());
        assertEquals(2, subida.get("tipoComentario").getAsInt());
        assertEquals(2, subida.get("terminos").getAsInt());
        assertEquals("1181:ana@correo.cl", abiertas(subida));
        assertEquals(2, local(subida).getTipoComentario());
    }

    @Test
    public void unBuzonConRedireccionAbreSuPaginaYLaEncuestaSeReiniciaDetras() {
        SeleccionarEncuesta tablero = abrir(SeleccionarEncuesta.class, siguiente(entrar("tablero", "1234")));
        // The test waits until the board's second survey button has a listener and that survey is
        // stored before clicking it.
        esperar(() -> tablero.findViewById(R.id.btnEncuesta2).hasOnClickListeners() && guardadas("dd49a6e016ebd03e9f7b2d51cfda5e91"));
        tablero.findViewById(R.id.btnEncuesta2).performClick();
        Encuesta encuesta = abrir(Encuesta.class, siguiente(tablero));
        // The NPS score first (after the welcome), then the questions.
        responder(encuesta, 9, 0, 1, 3);

        // The survey's own four buzones, then the skip; the third (type 14) has a redirect.
        ViewGroup buzones = paginaVisible(encuesta).findViewById(R.id.opcionesLayout);
        // Four buzones plus the skip make five children.
        assertEquals(5, buzones.getChildCount());
        // The click is made without pulsar so the started WebviewActivity intent can be read
        // before any time passes.
        buzones.getChildAt(2).performClick();
        Intent web = shadowOf(encuesta).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // The page address is the service base plus "redirect.html", and the token extra is
        // "done=1".
        assertEquals(conServicio.servicio.getUrlBase() + "redirect.html", web.getStringExtra("url"));
        assertEquals("done=1", web.getStringExtra("token"));

        // Once time passes the survey finishes behind the web page, and the answer is uploaded
        // with its three votes, each stored as the tapped index plus one (0, 1, 3 give 1, 2, 4).
        pasar(1000);
        assertTrue(encuesta.isFinishing());
        assertEquals("1041:1 1042:2 1043:4", pares(subida(1), "rPreguntasEncuestas"));
    }

    @Test
    public void losCamposAbiertosPidenLosObligatoriosYGuardanElReclamoYLosTerminos() {
        Encuesta encuesta = abrirDelListado(listado(), "5100c885998ef6c8ef6550d575cf8c7b");
        // Starting with the name empty is refused with a message naming that field.
        comenzar(encuesta);
        assertEquals("Complete el campo: Tu nombre", mensaje());
        escribir(encuesta, 0, "Ana");
        comenzar(encuesta);
        // The questions, then a promoter's NPS score.
        responder(encuesta, 2, 1, 3, 9);
        // The third type button is the complaint, uploaded as tipoComentario 3.
        pulsar(((ViewGroup) paginaVisible(encuesta).findViewById(R.id.opcionesLayout)).getChildAt(2));
        comentar(encuesta, "Demoraron mucho");

        // Fields: text 0 (mandatory for a complaint), text 1, list 2, drop-down 4 (mandatory).
        View responderCampos = paginaVisible(encuesta).findViewById(R.id.btnResponderCampos);
        pulsar(responderCampos);
        // Only the drop-down is reported here, although the complaint's text field is still blank.
        assertEquals("Complete el campo: Comuna", mensaje());
        ((Spinner) campo(encuesta, 2)).setSelection(1);
        ((Spinner) campo(encuesta, 3)).setSelection(2);
        pulsar(responderCampos);
        assertEquals("Por favor, complete el(los) campo(s) obligatorio(s). Si omite esta información, su Reclamo NO SERÁ GUARDADO", mensaje());
        // With the drop-downs set, the complaint warning appears. Its positive button goes back to
        // fill the field instead of dropping the complaint.
        pulsar(dialogo().getButton(AlertDialog.BUTTON_POSITIVE));
        escribir(encuesta, 0, "La fila no avanzaba");
        pulsar(responderCampos);

        assertEquals("Términos y condiciones", shadowOf(dialogo()).getTitle().toString());
        // Accepting the terms is uploaded as terminos 1. Field 1103, left empty, is absent from
        // the uploaded open answers.
        pulsar(dialogo().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Recibimos tu reclamo.", enPantalla(encuesta));
        JsonObject subida = subida(1);
        assertEquals("1101:Ana 1102:La fila no avanzaba 1104:Un amigo 1105:Providencia", abiertas(subida));
        assertEquals("Demoraron mucho", subida.get("comentario").getAsString());
        assertEquals(3, subida.get("tipoComentario").getAsInt());
        assertEquals(1, subida.get("terminos").getAsInt());
    }

    @Test
    public void omitirElReclamoAunPideLosCamposDelNps() {
        Encuesta encuesta = abrirDelListado(listado(), "5100c885998ef6c8ef6550d575cf8c7b");
        escribir(encuesta, 0, "Ana");
        comenzar(encuesta);
        responder(encuesta, 2, 1, 3);
        // A detractor's score with its motive makes the e-mail (field 1) mandatory.
        puntuar(encuesta, R.id.rb5);
        EncuestaNpsDcTest.comentar(encuesta, "Nada");
        pulsar(((ViewGroup) paginaVisible(encuesta).findViewById(R.id.opcionesLayout)).getChildAt(2));
        comentar(encuesta, "Demoraron mucho");
        ((Spinner) campo(encuesta, 2)).setSelection(1);
        ((Spinner) campo(encuesta, 3)).setSelection(2);
        pulsar(paginaVisible(encuesta).findViewById(R.id.btnResponderCampos));

        // Dropping the complaint still asks for the NPS motive's field, then for the terms.
        pulsar(dialogo().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Por favor, complete el(los) campo(s) obligatorio(s). Si omite esta información, su comentario escrito NO SERÁ GUARDADO", mensaje());
        pulsar(dialogo().getButton(AlertDialog.BUTTON_NEGATIVE));
        pulsar(dialogo().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("¡Gracias por tu tiempo!", enPantalla(encuesta));
        // The motive is not kept, so the NPS uploads with valor 5 and an empty comentario.
        assertEquals("{\"valor\":5,\"comentario\":\"\"}", String.valueOf(subida(1).get("respuestaNps")));
    }

    @Test
    public void elRegistroGuardaCadaCampoEnSuFormaConFirmaYTerminosV2() {
        Encuesta encuesta = abrirDelListado(listado(), "f6872a1d301aff5f5dbbc31a3dfd0260");
        escribir(encuesta, 0, "123456789");
        comenzar(encuesta);
        // "123456789" is rejected. "12.345.678-5" is accepted and is uploaded without dots as
        // "12345678-5".
        assertEquals("El valor de RUT no es válido", mensaje());
        escribir(encuesta, 0, "12.345.678-5");
        comenzar(encuesta);
        responder(encuesta, 2);

        // Sexo, sí o no, teléfono, edad, boleta, tipo de trabajador, DNI, celular.
        pulsar(((ViewGroup) campo(encuesta, 0)).getChildAt(1));
        pulsar(((ViewGroup) campo(encuesta, 1)).getChildAt(0));
        escribir(encuesta, 2, "22334455");
        escribir(encuesta, 3, "34");
        escribir(encuesta, 4, "98765");
        pulsar(((ViewGroup) campo(encuesta, 5)).getChildAt(1));
        escribir(encuesta, 6, "12345678");
        escribir(encuesta, 7, "987654321");
        View responderCampos = paginaVisible(encuesta).findViewById(R.id.btnResponderCampos);
        pulsar(responderCampos);
        // The signature is checked before the field values.
        assertEquals("Debe firmar para continuar", ShadowToast.getTextOfLatestToast());

        firmar(encuesta);
        pulsar(responderCampos);
        // The DNI "12345678" is rejected and "45678912" is accepted.
        assertEquals("El valor de DNI no es válido", mensaje());
        escribir(encuesta, 6, "45678912");

        // The second term is optional and ticked; the first is mandatory: it is asked for before saving.
        pulsar(encuesta.findViewById(R.id.chkTycV2Opcion2));
        pulsar(responderCampos);
        assertEquals("Por favor, selecciona una opción para: \"términos y condiciones\"", mensaje());
        // The mandatory first term is asked for in a dialog, and its positive button ticks it.
        // Both checkboxes, ids 31 and 32, then upload with value 1.
        pulsar(dialogo().getButton(AlertDialog.BUTTON_POSITIVE));
        pulsar(responderCampos);

        assertEquals("¡Gracias por registrarte!", enPantalla(encuesta));
        JsonObject subida = subida(1);
        assertEquals("1171:12345678-5 1172:2 1173:si 1174:22334455 1175:34 1176:98765 "
                + "1177:Trabajador de Empresa Contratista 1178:45678912 1179:987654321", abiertas(subida));
        assertEquals("31:1 32:1", subida.get("terminosV2idCheckbox1") + ":" + subida.get("terminosV2valor1") + " "
                + subida.get("terminosV2idCheckbox2") + ":" + subida.get("terminosV2valor2"));
        // The signature is uploaded as a non-empty base64 string, and the same string is stored
        // locally by FirmaDBO under the local answer's id.
        String png = subida.get("firmaBase64").getAsString();
        assertTrue(png.length() > 0);
        assertEquals(png, new FirmaDBO().getFirma(local(subida).getIdRespuesta(), contexto()));
    }

    @Test
    public void losCamposDeImagenObligatoriosSinElegirMuestranSuMarcaDeError() {
        Encuesta encuesta = registro();
        firmar(encuesta);
        pulsar(paginaVisible(encuesta).findViewById(R.id.btnResponderCampos));
        // Validation stops at the first missing field (Sexo), but the error mark is shown on every
        // unanswered image field: 0, 1 and 5.
        assertEquals("Complete el campo: Sexo", mensaje());
        // Sexo, sí o no, tipo de trabajador: the mark follows the two images.
        for (int i : new int[]{0, 1, 5}) {
            // In an image field the mark is the third child, after the two images.
            View marca = ((ViewGroup) campo(encuesta, i)).getChildAt(2);
            assertTrue(marca != null && marca.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void elEnlaceDeLosTerminosV2DescargaElPdf() {
        Encuesta encuesta = registro();
        TextView termino = encuesta.findViewById(R.id.chkTycV2Opcion1);
        assertEquals("Acepto los términos y condiciones *", termino.getText().toString());
        ClickableSpan enlace = ((Spanned) termino.getText()).getSpans(0, termino.length(), ClickableSpan.class)[0];
        // The link begins at offset 11, just past "Acepto los " (6 + 1 + 3 + 1 characters), so
        // only "términos y condiciones" is clickable.
        assertEquals(11, ((Spanned) termino.getText()).getSpanStart(enlace));
        enlace.onClick(termino);
        // PdfRenderer has no natives under Robolectric: the main thread, where the downloaded PDF
        // is then shown, is not run; the test ends once the dialog is posted to it.
        File pdf = new File(encuesta.getCacheDir(), "terminos.pdf");
        // The expected size is that of the stub file the service serves.
        long tamano = new File("stubs/service/terminos.pdf").length();
        long limite = System.currentTimeMillis() + 15000;
        // The loop polls every 20 ms until the whole file is written and the main looper has
        // something queued, or until 15 seconds have passed.
        while ((pdf.length() < tamano || shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < limite) SystemClock.sleep(20);
        assertEquals(tamano, pdf.length());
        assertTrue(conServicio.servicio.getArchivosServidos().contains("terminos.pdf"));
    }
}
