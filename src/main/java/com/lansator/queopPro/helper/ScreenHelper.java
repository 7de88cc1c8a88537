/*
 * Makes an AppCompatActivity window fullscreen, hides its status and navigation bars, and hides
 * the action bar when it has one. Rooted and unrooted devices get slightly different system UI
 * flag sets. setOverscan saves the chosen service mode in the default preferences instead of
 * changing the screen itself.
 */
package com.lansator.queopPro.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lansator.queopPro.Constantes;

/**
 * Helper para manejar la pantalla completa, inmersiva y overscan
 */
public class ScreenHelper extends AppCompatActivity {

    public void hideSystemUI(Context context, AppCompatActivity appCompat) {
        SharedPreferences preferencias = PreferenceManager
                .getDefaultSharedPreferences(context);

        boolean superfullscreen = preferencias.getBoolean(
                Constantes.PREF_SUPER_FULLSCREEN, true);

        // Forzar posibles posiciones de la vista.
        appCompat.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Rooted devices skip LOW_PROFILE. On versions before KitKat they also get an extra raw
        // visibility value first.
        if(RootUtils.isDeviceRooted())
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                appCompat.getWindow().getDecorView().setSystemUiVisibility(8);
            }
            View viewRoot = appCompat.getWindow().getDecorView();
            // IMMERSIVE_STICKY lets a swipe show the bars briefly, after which they hide again
            // without resetting these flags.
            viewRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // Keeps the content laid out inside the areas the system bars would cover.
            viewRoot.setFitsSystemWindows(true);

            ActionBar actionBar = appCompat.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

        }
        else {
            appCompat.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            View viewFullScreen = appCompat.getWindow().getDecorView();
            // LOW_PROFILE is added here, so any bar that stays visible is dimmed.
            viewFullScreen.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            ActionBar actionBar = appCompat.getSupportActionBar();
            // Acciones para ajustar barra de herramientas en pantalla completa.
            if (actionBar != null) {
                actionBar.hide();
            }

            viewFullScreen.setFitsSystemWindows(true);
        }
    }

    public static void setOverscan(boolean activar, Context context,
                                   Activity activity) {

        if (activar) {
            // Both branches write the same key. activar picks the fullscreen mode and false picks
            // the normal mode.
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();

            editor.putInt(Constantes.PREF_MODO_SERVICIO, Constantes.SERVICE_MODO_FULLSCREEN);
            // commit writes synchronously, so a reader that runs right after this call sees the
            // new mode.
            editor.commit();

        } else {
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            editor.putInt(Constantes.PREF_MODO_SERVICIO, Constantes.SERVICE_MODO_NORMAL);
            editor.commit();
		}

    }

    public static void ocultarAplicaciones(boolean ocultar, Context context,
                                           Activity activity) {
    }

    public static void systemVisibilityChange(final int visibility) {
    }
}
