package com.lansator.queopPro.debug;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the copy of a third-party debug library that the app carried in this package (a
 * server that lets a desktop view inspector look at the app's windows); it has only what the app
 * calls, written from its callers. It keeps track of the windows and serves nothing.
 */
public class ViewServer {

    private static ViewServer servidor;

    private final Set<Activity> ventanas = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private WeakReference<Activity> enfocada = new WeakReference<>(null);

    public static synchronized ViewServer get(Context context) {
        if (servidor == null) {
            servidor = new ViewServer();
        }
        return servidor;
    }

    public synchronized void addWindow(Activity actividad) {
        ventanas.add(actividad);
    }

    public synchronized void removeWindow(Activity actividad) {
        ventanas.remove(actividad);
        if (enfocada.get() == actividad) {
            enfocada.clear();
        }
    }

    public synchronized void setFocusedWindow(Activity actividad) {
        enfocada = new WeakReference<>(actividad);
    }
}
