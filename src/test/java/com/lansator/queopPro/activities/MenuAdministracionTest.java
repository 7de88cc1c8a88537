/*
 * Tests the administration actions reached from the survey screen, the board (SeleccionarEncuesta)
 * and the survey list. These actions are locking with screen pinning, session changes, loading
 * another survey, the screensaver, Android settings, the info dialogs and the kiosk overlay. On a
 * survey, the menu button is the second-to-last child of the screen that holds volverBtn's parent.
 * A tap opens its popup (popup, elegir), and a long press shows the numbered panel
 * (elegirNumerado). Most actions then open a dialog that clave fills with a password or that
 * aceptar confirms. Each step runs the main looper with idle, so posted work finishes before the
 * assertions.
 */
package com.lansator.queopPro.activities;

import static com.lansator.queopPro.ConServicio.contexto;
import static com.lansator.queopPro.ConServicio.sesion;
import static com.lansator.queopPro.activities.EncuestaTest.abrirDelListado;
import static com.lansator.queopPro.activities.LoginTest.abrir;
import static com.lansator.queopPro.activities.LoginTest.entrar;
import static com.lansator.queopPro.activities.LoginTest.listado;
import static com.lansator.queopPro.activities.LoginTest.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lansator.queopPro.ConServicio;
import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.R;
import com.lansator.queopPro.dbo.Conexion;
import com.lansator.queopPro.helper.Medio;
import com.lansator.queopPro.receivers.OnScreenOffReceiver;
import com.lansator.queopPro.services.KioskService;
import com.lansator.queopPro.view.CustomViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuAdministracionTest {

    @Rule
    public ConServicio conServicio = new ConServicio();

    private static final String CARAS3 = "9e0d3f1c2b7a4e58a6c1d2f3b4a59687";
    private static final String BUZON = "a6b21ee8a1baaa31cb4e203be3743738";

    /**
     * Runs only the main-looper tasks that are already due. Delayed ones, such as dialogs that
     * close after a timeout, need idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The popup behind the menu button, as the user opens it. */
    private static PopupMenu popup(Encuesta encuesta) {
        // volverBtn sits in the numbered panel, and the panel's parent is the whole screen. So
        // this lookup relies on the menu button being the screen's second-to-last child.
        ViewGroup pantalla = (ViewGroup) encuesta.findViewById(R.id.volverBtn).getParent().getParent();
        Button menu = (Button) pantalla.getChildAt(pantalla.getChildCount() - 2);
        menu.performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** Picks a visible item of the popup. */
    private static void elegir(Encuesta encuesta, int id) {
        PopupMenu popup = popup(encuesta);
        // The listener is called directly and would act on a hidden item too, so visibility has to
        // be asserted here to test what a user could really tap.
        assertTrue(popup.getMenu().findItem(id).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        idle();
    }

    /** Opens the numbered menu (a long press on the menu button) and taps one of its buttons. */
    private static void elegirNumerado(Encuesta encuesta, int id) {
        View panel = (View) encuesta.findViewById(R.id.volverBtn).getParent();
        ViewGroup pantalla = (ViewGroup) panel.getParent();
        // The long press must reveal the panel and the requested button before the tap. After the
        // tap, the panel must be GONE again.
        pantalla.getChildAt(pantalla.getChildCount() - 2).performLongClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, encuesta.findViewById(id).getVisibility());
        encuesta.findViewById(id).performClick();
        idle();
        assertEquals(View.GONE, panel.getVisibility());
    }

    private static AlertDialog dialogo() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void aceptar() {
        // Confirms the latest dialog. The looper then runs, so whatever the confirmation starts or
        // saves has happened before the caller checks it.
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types the password (or the screensaver key) into the latest dialog and accepts it. */
    private static void clave(String clave) {
        ((TextView) dialogo().findViewById(R.id.passwordDesbloquearAppTxt)).setText(clave);
        aceptar();
    }

    private static boolean fijada() {
        ActivityManager am = (ActivityManager) contexto().getSystemService(Context.ACTIVITY_SERVICE);
        // The screen counts as pinned in any lock-task state other than NONE.
        return am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    private static Intent iniciada(Activity a) {
        // Takes the next started activity off the queue, or null if none started. Calling it twice
        // on one activity sees different starts.
        return shadowOf(a).getNextStartedActivity();
    }

    private static boolean existe(String archivo) {
        return new File(contexto().getFilesDir(), archivo).exists();
    }

    @Test
    public void elBloqueoSobreviveAlFocoYSoloLaClaveDeLaSesionLoLevanta() {
        Encuesta encuesta = abrirDelListado(listado(), CARAS3);
        // Before locking, the unlock item is hidden. After locking, it swaps places with the lock
        // item, and the restart item is hidden too.
        assertFalse(popup(encuesta).getMenu().findItem(R.id.desbloquearApp).isVisible());
        elegir(encuesta, R.id.bloquearApp);
        aceptar();
        assertTrue(sesion().isLocked());
        PopupMenu menu = popup(encuesta);
        assertTrue(menu.getMenu().findItem(R.id.desbloquearApp).isVisible());
        assertFalse(menu.getMenu().findItem(R.id.bloquearApp).isVisible());
        assertFalse(menu.getMenu().findItem(R.id.reiniciarTablet).isVisible());

        encuesta.onWindowFocusChanged(false);
        // Losing and regaining window focus must keep both the session lock and the pinning, with
        // the action bar hidden.
        encuesta.onWindowFocusChanged(true);
        assertTrue(sesion().isLocked() && fijada());
        assertFalse(encuesta.getSupportActionBar().isShowing());

        // Back asks for the password; a wrong one keeps the lock.
        encuesta.onBackPressed();
        clave("9999");
        assertTrue(sesion().isLocked() && fijada());

        elegirNumerado(encuesta, R.id.desbloquearAppBtn);
        // Only the session user's password "1234" lifts the lock. Focus is given back before
        // checking, and then the pinning is gone as well.
        clave("1234");
        encuesta.onWindowFocusChanged(true);
        assertFalse(sesion().isLocked() || fijada());
        assertTrue(popup(encuesta).getMenu().findItem(R.id.bloquearApp).isVisible());
        // The numbered lock button locks at once, with no dialog to confirm.
        elegirNumerado(encuesta, R.id.bloquearAppBtn);
        assertTrue(sesion().isLocked() && fijada());
    }

    @Test
    public void enElTableroDesbloqueadoElMenuSigueAlAlcanceTrasVolverElFoco() {
        SeleccionarEncuesta tablero = abrir(SeleccionarEncuesta.class, siguiente(entrar("tablero", "1234")));
        // The board and the list use their options menu, so items are picked with clickMenuItem
        // and not through a popup.
        shadowOf(tablero).clickMenuItem(R.id.bloquearApp);
        aceptar();
        tablero.onWindowFocusChanged(true);
        assertTrue(sesion().isLocked() && fijada());
        assertFalse(tablero.getSupportActionBar().isShowing());

        tablero.onBackPressed();
        clave("1234");
        tablero.onWindowFocusChanged(true);
        assertFalse(sesion().isLocked() || fijada());
        assertTrue(tablero.getSupportActionBar().isShowing());
    }

    @Test
    public void cambiarSesionAbreElLoginParaOtroUsuario() {
        Encuesta encuesta = abrirDelListado(listado(), BUZON);
        elegir(encuesta, R.id.cambiarSessionOption);
        // Changing session needs only a confirmation, no password. Login then starts with
        // isChangeSession set, and the screen is left unpinned.
        aceptar();
        Intent login = iniciada(encuesta);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isChangeSession", false));
        assertFalse(fijada());
    }

    @Test
    public void cerrarSesionConLaClaveAnotaElCierreYBorraLoGuardado() {
        Encuesta encuesta = abrirDelListado(listado(), CARAS3);
        // Both temp files exist before, so their absence afterwards shows that closing the session
        // deleted them.
        assertTrue(existe(Constantes.fileLoginTemp) && existe(Constantes.fileHashTemp));
        elegir(encuesta, R.id.cerrarSessionOption);
        // With a wrong password nothing starts, and the test goes on with the numbered panel.
        clave("9999");
        assertNull(iniciada(encuesta));

        elegirNumerado(encuesta, R.id.cerrarSesionBtn);
        clave("1234");
        assertEquals(Login.class.getName(), iniciada(encuesta).getComponent().getClassName());
        assertTrue(encuesta.isFinishing());
        assertFalse(existe(Constantes.fileLoginTemp) || existe(Constantes.fileHashTemp));
        // The closing is logged in logCierre under the user "lista", who opened the survey.
        try (Cursor c = Conexion.getInstance(contexto()).getReadableDatabase().rawQuery("SELECT usuario FROM logCierre", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("lista", c.getString(0));
        }
    }

    @Test
    public void enElListadoCerrarSesionSoloPideConfirmar() {
        ListaEncuesta lista = listado();
        // On the list, closing the session is a plain confirmation, with no password dialog.
        shadowOf(lista).clickMenuItem(R.id.cerrarSessionOption);
        aceptar();
        assertEquals(Login.class.getName(), iniciada(lista).getComponent().getClassName());
        assertFalse(existe(Constantes.fileLoginTemp));
    }

    @Test
    public void enElTableroCerrarSesionDejaApagarLaPantalla() {
        ActivityController<SeleccionarEncuesta> tablero = Robolectric.buildActivity(SeleccionarEncuesta.class, siguiente(entrar("tablero", "1234"))).setup();
        shadowOf(tablero.get()).clickMenuItem(R.id.cerrarSessionOption);
        aceptar();
        assertEquals(Login.class.getName(), iniciada(tablero.get()).getComponent().getClassName());
        // After the close, the board's wake lock is still held, and it is released only once the
        // activity is destroyed.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        tablero.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void otraEncuestaConLaClaveVuelveAlListado() {
        Encuesta encuesta = abrirDelListado(listado(), CARAS3);
        elegir(encuesta, R.id.cargarOtraEncuestaOption);
        // With the password, the list opens again, and only the current survey's temp file is
        // deleted.
        clave("1234");
        assertEquals(ListaEncuesta.class.getName(), iniciada(encuesta).getComponent().getClassName());
        assertTrue(encuesta.isFinishing());
        assertFalse(existe(Constantes.fileHashTemp));
    }

    @Test
    public void elPanelNumeradoRecibeLosToquesSobreElBotonDelMenu() {
        Encuesta encuesta = abrirDelListado(listado(), CARAS3);
        ViewGroup pantalla = (ViewGroup) encuesta.findViewById(R.id.volverBtn).getParent().getParent();
        View menu = pantalla.getChildAt(pantalla.getChildCount() - 2);
        menu.performLongClick();
        idle();
        // A tap where the menu button lies under the panel's first button ("load another survey").
        float x = menu.getX() + menu.getWidth() / 2f, y = menu.getY() + menu.getHeight() / 2f;
        pantalla.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        pantalla.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // No popup shows, so the panel took the tap. The password dialog it opened then leads to
        // the list.
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        clave("1234");
        assertEquals(ListaEncuesta.class.getName(), iniciada(encuesta).getComponent().getClassName());
    }

    @Test
    public void lasVentanasDeEncuestaActivaYVersionSeCierranSolas() {
        // On the board, before any survey was chosen.
        SeleccionarEncuesta tablero = abrir(SeleccionarEncuesta.class, siguiente(entrar("tablero", "1234")));
        shadowOf(tablero).clickMenuItem(R.id.encuestaActiva);
        // No survey is chosen yet on the board, so the survey name after the colon is empty.
        assertEquals("Sucursal: Sucursal Norte - Encuesta: ", shadowOf(dialogo()).getMessage().toString());
        // Ten seconds of looper time are enough for the dialog to close by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(dialogo().isShowing());

        shadowOf(tablero).clickMenuItem(R.id.versionApp);
        String medio = Medio.getMedio(contexto());
        assertFalse(medio.isEmpty());
        // The identifier line uses the same value as Medio.getMedio, which must not be empty.
        assertEquals("Versión 1.0 (1)\nIdentificador: " + medio, shadowOf(dialogo()).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(dialogo().isShowing());
    }

    @Test
    public void misDatosMuestraLoPorSubir() {
        Encuesta encuesta = abrirDelListado(listado(), CARAS3);
        elegirNumerado(encuesta, R.id.misDatosPorSubirBtn);
        // My Data shows as a fragment tagged "tagMisDatos". With nothing pending, both counts read
        // 0.
        assertNotNull(encuesta.getFragmentManager().findFragmentByTag("tagMisDatos"));
        TextView mensaje = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Encuestas por subir: 0\nComentarios por subir: 0", mensaje.getText().toString());
    }

    @Test
    public void elProtectorDePantallaSeAbreConSuClave() {
        Encuesta encuesta = abrirDelListado(listado(), CARAS3);
        elegir(encuesta, R.id.protectorPantalla);
        // The session password does not open the screensaver. Its own key "4321" does.
        clave("1234");
        assertNull(iniciada(encuesta));

        elegirNumerado(encuesta, R.id.protectorPantallaBtn);
        clave("4321");
        assertEquals(ProtectorPantalla.class.getName(), iniciada(encuesta).getComponent().getClassName());
    }

    @Test
    public void laConfiguracionDeAndroidSeAbreSinFijarLaPantalla() {
        Encuesta encuesta = abrirDelListado(listado(), CARAS3);
        // The survey screen starts pinned. Opening Android settings from the popup unpins it first
        // and opens the settings screen with no password.
        assertTrue(fijada());
        elegir(encuesta, R.id.configuracionAndroid);
        assertEquals(Settings.ACTION_SETTINGS, iniciada(encuesta).getAction());
        assertFalse(fijada());

        // The numbered menu asks for the password first.
        elegirNumerado(encuesta, R.id.menuConfigAdmin);
        // From the numbered panel, nothing starts until the password is accepted.
        assertNull(iniciada(encuesta));
        clave("1234");
        assertEquals(Settings.ACTION_SETTINGS, iniciada(encuesta).getAction());
    }

    @Test
    public void elListadoRevocaElPermisoDePropietario() {
        ListaEncuesta lista = listado();
        shadowOf(lista).clickMenuItem(R.id.revocarPermisos);
        assertEquals("Se ha desactivado el perfil de administrador", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void elKioscoCorreDesdeElArranqueYLaCapaDeLaBarraSigueAlFoco() {
        // From the application's start.
        assertEquals(KioskService.class.getName(), shadowOf(sesion()).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(sesion()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof OnScreenOffReceiver && r.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)));

        // Overlay permission is granted first, so the view that covers the bar can be added to the
        // window manager.
        ShadowSettings.setCanDrawOverlays(true);
        WindowManager wm = (WindowManager) contexto().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl ventanas = (ShadowWindowManagerImpl) shadowOf(wm);
        Encuesta encuesta = abrirDelListado(listado(), CARAS3);
        // And from the survey screen, with the kiosk flag that both read.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(contexto()).getBoolean(Constantes.PREF_KIOSK_MODE, false));
        assertEquals(KioskService.class.getName(), shadowOf(sesion()).getNextStartedService().getComponent().getClassName());
        // Regaining focus adds the CustomViewGroup overlay, and onDestroy has to remove it.
        encuesta.onWindowFocusChanged(true);
        assertTrue(ventanas.getViews().stream().anyMatch(v -> v instanceof CustomViewGroup));
        encuesta.onDestroy();
        assertFalse(ventanas.getViews().stream().anyMatch(v -> v instanceof CustomViewGroup));
    }
}
