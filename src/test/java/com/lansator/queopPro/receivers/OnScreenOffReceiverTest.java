/*
 * Checks that OnScreenOffReceiver creates a wake lock on ACTION_SCREEN_OFF only when the kiosk
 * mode preference is on, and that the lock is released again before onReceive returns.
 */
package com.lansator.queopPro.receivers;

import static com.lansator.queopPro.ConServicio.contexto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.lansator.queopPro.Constantes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class OnScreenOffReceiverTest {

    @Test
    public void alApagarseLaPantallaEnModoKioscoLaEnciendeConElWakeLock() {
        Intent apagado = new Intent(Intent.ACTION_SCREEN_OFF);
        new OnScreenOffReceiver().onReceive(contexto(), apagado);
        // With the preference unset, no wake lock is created at all.
        assertNull(ShadowPowerManager.getLatestWakeLock());

        PreferenceManager.getDefaultSharedPreferences(contexto()).edit().putBoolean(Constantes.PREF_KIOSK_MODE, true).commit();
        new OnScreenOffReceiver().onReceive(contexto(), apagado);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // getTimesHeld counts acquisitions, so 1 together with isHeld false means one acquire
        // followed by a release.
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        assertFalse(wakeLock.isHeld());
    }
}
