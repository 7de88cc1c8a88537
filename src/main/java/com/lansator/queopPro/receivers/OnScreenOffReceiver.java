package com.lansator.queopPro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.lansator.queopPro.Constantes;
import com.lansator.queopPro.activities.AppContext;

/**
 * In kiosk mode the screen must stay on: when it goes off, this turns it on again with the
 * application's wake lock.
 */
public class OnScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Constantes.PREF_KIOSK_MODE, false)) {
            PowerManager.WakeLock wakeLock = ((AppContext) context.getApplicationContext()).getWakeLock();
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken.
            wakeLock.acquire();
            wakeLock.release();
        }
    }
}
