package com.lansator.queopPro.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lansator.queopPro.Constantes;

/**
 * Keeps the app in front: while the kiosk preference is on, it checks every two seconds and,
 * when another app has taken the screen, brings this app's task back.
 */
public class KioskService extends Service {

    private static final long INTERVALO = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable revisar = new Runnable() {
        @Override
        public void run() {
            if (PreferenceManager.getDefaultSharedPreferences(KioskService.this).getBoolean(Constantes.PREF_KIOSK_MODE, false)
                    && !enPrimerPlano()) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
            handler.postDelayed(this, INTERVALO);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(revisar);
        handler.postDelayed(revisar, INTERVALO);
        return START_STICKY;
    }

    private boolean enPrimerPlano() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo proceso : am.getRunningAppProcesses()) {
                if (proceso.processName.equals(getPackageName())) {
                    return proceso.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(revisar);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
