/*
 * Swallows touch events over its area, asking ScreenHelper to hide the system UI for the stored
 * activity each time and logging the title given at construction.
 */
package com.lansator.queopPro.view;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.lansator.queopPro.helper.ScreenHelper;

public class CustomViewGroup extends ViewGroup {

    private AppCompatActivity actividad;
    private String titulo;

    public CustomViewGroup(final Context context, final String titulo, final AppCompatActivity actividad) {
        super(context);
        this.actividad=actividad;
        this.titulo=titulo;

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        Log.v("customViewGroup", "**********Intercepted ["+titulo+"]");
        hideSystemUI();
        // Returning true claims the event, so it never reaches any child views.
        return true;
    }

    public void hideSystemUI(){
        ScreenHelper screenHelper= new ScreenHelper();
        screenHelper.hideSystemUI(getContext() , actividad);
    }
}
