/*
 * Robolectric tests of the in-app update flow, started from the update item in the menu of the
 * board (SeleccionarEncuesta) or of the survey screen (Encuesta) and answered by the stub service
 * that the ConServicio rule runs. pedirActualizacion clicks the menu item and waits for a fresh
 * dialog, and aceptar confirms the question and builds ActualizaApp from the intent the screen
 * produced. Each test picks a branch with two settings: the app version the service reports
 * (setVersionApp) and the build tags ("test-keys", the case the test names call root). It then
 * checks which screen comes next, the files served, the installer sessions, the wake lock or the
 * toast.
 */
package com.lansator.queopPro.activities;

import static com.lansator.queopPro.ConServicio.contexto;
import static com.lansator.queopPro.ConServicio.esperar;
import static com.lansator.queopPro.activities.LoginTest.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.lansator.queopPro.ConServicio;
import com.lansator.queopPro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActualizacionTest {

    /**
     * Each test reaches the stub service through this rule's servicio field to set the reported
     * version, stop it, or read which files it served.
     */
    @Rule
    public ConServicio conServicio = new ConServicio();

    /** Asks for the update from the screen's menu and returns the answer it shows. */
    private static AlertDialog pedirActualizacion(Activity pantalla) {
        // The previous dialog is kept so the wait below can tell a new answer from an old one.
        // Without it, a second request on the same screen (as in the first test) would return the
        // first answer at once.
        AlertDialog anterior = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(pantalla).clickMenuItem(R.id.actualizarApp);
        // The answer is shown after the service is asked, so the test polls until the latest
        // dialog is a different instance.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != anterior);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String mensaje(AlertDialog dialogo) {
        return shadowOf(dialogo).getMessage().toString();
    }

    /** Says yes to the update question: the screen hands over to ActualizaApp. */
    private static ActualizaApp aceptar(Activity pantalla, AlertDialog pregunta) {
        // The dialog is checked to be the question, not one of the information messages, before
        // its positive button is pressed.
        assertEquals(contexto().getString(R.string.preguntaActualizar), mensaje(pregunta));
        pregunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The intent the screen hands over must target ActualizaApp. It is then replayed into a
        // fresh activity, which setup() runs through create, start and resume.
        Intent intent = siguiente(pantalla);
        assertEquals(ActualizaApp.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActualizaApp.class, intent).setup().get();
    }

    /**
     * With no "test-keys" tag and the default version, the board reports no update. After the
     * reported version is raised to 2, the same board only reports that a newer version exists.
     */
    @Test
    public void sinRootElTableroSoloDiceSiHayVersionNueva() throws Exception {
        SeleccionarEncuesta tablero = ConServicio.abrirTablero();
        assertEquals(contexto().getString(R.string.noHayActualizacion), mensaje(pedirActualizacion(tablero)));

        conServicio.servicio.setVersionApp(2);
        assertEquals(contexto().getString(R.string.existeUpdateNoRoot), mensaje(pedirActualizacion(tablero)));
    }

    @Test
    public void conRootElTableroPreguntaEInstalaLaVersionNueva() throws Exception {
        // These tags select the branch that asks and installs instead of only reporting.
        ShadowBuild.setTags("test-keys");
        conServicio.servicio.setVersionApp(2);
        SeleccionarEncuesta tablero = ConServicio.abrirTablero();

        ActualizaApp actualiza = aceptar(tablero, pedirActualizacion(tablero));
        // The commit's status starts the app again.
        assertEquals(Login.class.getName(), siguiente(actualiza).getComponent().getClassName());
        // The APK must have been downloaded from the stub service, and exactly one installer
        // session must exist for this app's own package.
        assertTrue(conServicio.servicio.getArchivosServidos().contains("queopPro.apk"));
        List<PackageInstaller.SessionInfo> sesiones = actualiza.getPackageManager().getPackageInstaller().getAllSessions();
        assertEquals(1, sesiones.size());
        assertEquals(contexto().getPackageName(), sesiones.get(0).getAppPackageName());
    }

    /**
     * ActualizaApp is opened directly at the default version, where there is nothing newer. It
     * holds a wake lock while it runs, sends the user back to the board, and releases the lock
     * only once the activity is torn down.
     */
    @Test
    public void siLaVersionYaNoEsNuevaActualizaAppVuelveAlTableroYDejaApagarLaPantalla() throws Exception {
        SeleccionarEncuesta tablero = ConServicio.abrirTablero();
        Intent intent = new Intent(tablero, ActualizaApp.class);

        ActivityController<ActualizaApp> actualiza = Robolectric.buildActivity(ActualizaApp.class, intent).setup();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(SeleccionarEncuesta.class.getName(), siguiente(actualiza.get()).getComponent().getClassName());
        // The activity is driven through pause, stop and destroy so the release is what gets
        // checked.
        actualiza.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * The question is obtained while the service is up, and the service is stopped before the
     * answer is accepted. ActualizaApp's check then fails and returns to the survey that asked.
     */
    @Test
    public void siFallaLaRevisionVuelveALaEncuestaConElError() throws Exception {
        ShadowBuild.setTags("test-keys");
        conServicio.servicio.setVersionApp(2);
        Encuesta encuesta = ConServicio.abrirEncuesta();
        AlertDialog pregunta = pedirActualizacion(encuesta);
        conServicio.servicio.detener();

        ActualizaApp actualiza = aceptar(encuesta, pregunta);
        Intent vuelta = siguiente(actualiza);
        assertEquals(Encuesta.class.getName(), vuelta.getComponent().getClassName());
        // The survey is built from the intent sent back, and the update_error toast proves the
        // error travels in that intent.
        Robolectric.buildActivity(Encuesta.class, vuelta).setup();
        assertEquals(contexto().getString(R.string.update_error), ShadowToast.getTextOfLatestToast());
    }
}
