/*
 * Tests the login screen on Robolectric and holds the helpers that EncuestaTest and
 * MenuAdministracionTest import to reach their screens. A login goes through entrar, which fills
 * the fields of a fresh Login and taps its button, then siguiente, which takes the intent the
 * activity started, then abrir, which builds the next activity from it. guardadas asks the local
 * database for each survey hash, so a test can wait for a download. The ConServicio rule supplies
 * the service, the context and the session that these helpers and assertions read.
 */
package com.lansator.queopPro.activities;

import static com.lansator.queopPro.ConServicio.contexto;
import static com.lansator.queopPro.ConServicio.esperar;
import static com.lansator.queopPro.ConServicio.sesion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lansator.queopPro.ConServicio;
import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.controller.LoginController;
import com.lansator.queopPro.dbo.EncuestaDBO;
import com.lansator.queopPro.dto.ListadoEncuestasDTO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.Arranque;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public ConServicio conServicio = new ConServicio();

    /**
     * A new Login is built and set up on every call, so no field text carries over from an earlier
     * login. The Login is returned even when the login is refused, so a test can read its toast
     * and check that nothing started.
     */
    static Login entrar(String user, String pass) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.loginUserTxt)).setText(user);
        ((TextView) login.findViewById(R.id.loginPassTxt)).setText(pass);
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    static Intent siguiente(Activity a) {
        // Peeking first lets the wait see the intent without taking it. getNextStartedActivity
        // then removes it, so a second call on the same activity waits for a new start.
        esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        // Checking the target class first makes a login that lands on the wrong screen fail here,
        // and not later as a missing view or a bad cast.
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /**
     * Every hash must already have a stored survey. With no hashes given, the loop does nothing
     * and the result is true.
     */
    static boolean guardadas(String... hashes) {
        for (String hash : hashes) {
            if (EncuestaDBO.getEncuestaByHash(hash, contexto()) == null) return false;
        }
        return true;
    }

    static ListaEncuesta listado() {
        // The "lista" user, then a wait until four known surveys are in the database, so callers
        // can open any of them at once.
        ListaEncuesta lista = abrir(ListaEncuesta.class, siguiente(entrar("lista", "1234")));
        esperar(() -> guardadas("5100c885998ef6c8ef6550d575cf8c7b", "c2316292ce3dba0ecbe55f46183f70da",
                "f6872a1d301aff5f5dbbc31a3dfd0260", "a6b21ee8a1baaa31cb4e203be3743738"));
        return lista;
    }

    @Test
    public void elLanzadorEsLogin() {
        assertEquals(Login.class.getName(), Arranque.lanzador().getComponent().getClassName());
    }

    @Test
    public void listaEntraAlListadoYAbreLaEncuestaTocada() {
        ListaEncuesta lista = listado();
        ListView listView = lista.findViewById(R.id.listViewListadoEncuestas);
        assertEquals(6, listView.getAdapter().getCount());
        assertTrue(new File(contexto().getFilesDir(), Constantes.fileIdentificador).exists());

        ListadoEncuestasDTO segunda = (ListadoEncuestasDTO) listView.getAdapter().getItem(1);
        listView.performItemClick(null, 1, 1);
        // The dialog is taken right after the tap, before the survey opens, so the test can check
        // later that opening the survey dismissed it.
        Dialog cargando = ShadowDialog.getLatestDialog();
        Encuesta encuesta = abrir(Encuesta.class, siguiente(lista));
        assertTrue(encuesta.getTitle().toString().contains(segunda.getNombre()));
        assertFalse(cargando.isShowing());
    }

    @Test
    public void tableroEntraAlTableroYAbreLaEncuestaDelBoton() {
        SeleccionarEncuesta tablero = abrir(SeleccionarEncuesta.class, siguiente(entrar("tablero", "1234")));
        esperar(() -> tablero.findViewById(R.id.btnEncuesta3).hasOnClickListeners()
                && guardadas("31b220f5ea4726be61235b1e5049ca2a", "dd49a6e016ebd03e9f7b2d51cfda5e91",
                "8478301166028ce32d0da77291b18859", "a1306f593b9c465400b1478e396848bf", "87924c0a40e2d632e210633b964646ba"));

        tablero.findViewById(R.id.btnEncuesta1).performClick();
        Encuesta encuesta = abrir(Encuesta.class, siguiente(tablero));
        // Button 1 makes the first of the five awaited hashes the session's current survey.
        assertEquals("31b220f5ea4726be61235b1e5049ca2a", sesion().getHashActual());
        String titulo = encuesta.getTitle().toString();
        assertTrue(titulo, titulo.contains(sesion().getEncuestaActual().getNombre()) && titulo.contains("Pedro Soto"));
    }

    @Test
    public void alReiniciarEntraSoloConElLoginGuardado() {
        siguiente(entrar("tablero", "1234"));
        // Clearing only the session user keeps the stored login, which is the one thing a fresh
        // Login can go on.
        sesion().setUsuario(null);

        Intent intent = siguiente(Robolectric.buildActivity(Login.class).setup().get());
        assertEquals(SeleccionarEncuesta.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isAuto", false));
        assertEquals("tablero", sesion().getLogin().getUser());
    }

    @Test
    public void rechazaElCampoVacio() {
        // The empty-field toast is checked with no wait, so that refusal happens on the click
        // itself.
        Login login = entrar("lista", "");
        assertEquals(contexto().getString(R.string.loginCamposVacios), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rechazaLaClaveErrada() {
        Login login = entrar("lista", "9999");
        // The wrong-password toast needs a wait, so that refusal comes back asynchronously, after
        // the service answers.
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(contexto().getString(R.string.loginNeg1), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void sinServicioUnUsuarioConocidoEntraYVeSusEncuestas() {
        listado();
        // The service is stopped and the user and stored login are cleared after one online login.
        // The second login can then draw only on data that the first one saved.
        conServicio.servicio.detener();
        sesion().setUsuario(null);
        LoginController.deleteLogin(contexto());

        ListaEncuesta lista = abrir(ListaEncuesta.class, siguiente(entrar("lista", "1234")));
        ListView listView = lista.findViewById(R.id.listViewListadoEncuestas);
        esperar(() -> listView.getAdapter() != null);
        assertEquals(6, listView.getAdapter().getCount());
    }
}
