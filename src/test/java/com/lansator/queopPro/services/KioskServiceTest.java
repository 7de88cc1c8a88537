/*
 * Checks that KioskService, once started, keeps checking on the main looper and, with kiosk mode
 * on, starts the app's launcher activity when the app's process is cached rather than in front.
 * The test registers the launcher entry and a process list with the app cached. It then advances
 * the looper three seconds with the preference off and three more with it on.
 */
package com.lansator.queopPro.services;

import static com.lansator.queopPro.ConServicio.contexto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lansator.queopPro.Constantes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KioskServiceTest {

    @Test
    public void enModoKioscoTraeLaAppDeVueltaCuandoOtraTomaLaPantalla() {
        // The app's launcher screen, which the service starts to bring its task back.
        ComponentName inicio = new ComponentName(contexto(), "com.lansator.queopPro.activities.Login");
        // Registering the activity and its MAIN/LAUNCHER filter lets the package manager resolve
        // the launcher intent the service starts.
        shadowOf(contexto().getPackageManager()).addActivityIfNotPresent(inicio);
        IntentFilter lanzador = new IntentFilter(Intent.ACTION_MAIN);
        lanzador.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(contexto().getPackageManager()).addIntentFilterForActivity(inicio, lanzador);
        ActivityManager.RunningAppProcessInfo proceso = new ActivityManager.RunningAppProcessInfo();
        proceso.processName = contexto().getPackageName();
        // IMPORTANCE_CACHED puts the app's process out of the foreground, the case the service
        // reacts to.
        proceso.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) contexto().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proceso));
        Robolectric.buildService(KioskService.class).create().startCommand(0, 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds with kiosk mode off must start nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The preference is set while the service is already running, so the service has to read
        // it on each check rather than once at start.
        PreferenceManager.getDefaultSharedPreferences(contexto()).edit().putBoolean(Constantes.PREF_KIOSK_MODE, true).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(inicio, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }
}
