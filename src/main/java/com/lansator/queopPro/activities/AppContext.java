package com.lansator.queopPro.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.lansator.queopPro.receivers.OnScreenOffReceiver;
import com.lansator.queopPro.services.KioskService;

/**
 * At process start, registers the screen-off receiver and starts KioskService.
 */
public class AppContext extends Application {

    private AppContext instance;
    private OnScreenOffReceiver onScreenOffReceiver;
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // register KioskModeScreenOffReceiver
        registerKioskModeScreenOffReceiver();

        // since in kiosk mode, start our service
        startKioskService();
    }

    public void registerKioskModeScreenOffReceiver() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        onScreenOffReceiver = new OnScreenOffReceiver();
        // ACTION_SCREEN_OFF reaches only receivers registered at runtime, so this cannot move to
        // the manifest.
        registerReceiver(onScreenOffReceiver, filter);
    }

    public PowerManager.WakeLock getWakeLock() {
        // The lock is created on the first call and reused after that. Reference counting is left
        // at its default, so each acquire needs a matching release.
        if(wakeLock == null) {
            //lazy loading: first call, create wakeLock via PowerManager.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "wakeup:");
        }
        return wakeLock;
    }

    private void startKioskService() {
        startService(new Intent(this, KioskService.class));
    }
}
