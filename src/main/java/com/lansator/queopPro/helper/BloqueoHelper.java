package com.lansator.queopPro.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lansator.queopPro.view.CustomViewGroup;

/**
 * Blocks the pull-down of the status bar: an overlay over the bar takes every touch on it.
 */
public class BloqueoHelper {

    private WindowManager manager;
    private CustomViewGroup vista;

    /**
     * Puts the overlay over the status bar. It is called on every focus gain, so the overlay is
     * added only once. Without the overlay permission nothing is added.
     */
    public void bloqueaScroll(WindowManager manager, Context context, Resources resources, AppCompatActivity actividad) {
        if (vista != null
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        params.gravity = Gravity.TOP;
        // Touches outside the bar go on to the screen below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSPARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        int idAlto = resources.getIdentifier("status_bar_height", "dimen", "android");
        params.height = idAlto > 0 ? resources.getDimensionPixelSize(idAlto)
                : (int) (25 * resources.getDisplayMetrics().density);
        vista = new CustomViewGroup(context, "bloqueaScroll", actividad);
        manager.addView(vista, params);
        this.manager = manager;
    }

    /**
     * Takes the overlay away, so the status bar can be pulled down again.
     */
    public void desbloqueaScroll() {
        if (vista != null) {
            manager.removeView(vista);
            vista = null;
        }
    }
}
