package com.lansator.queopPro.helper;

import android.hardware.input.InputManager;
import android.view.InputEvent;
import android.view.MotionEvent;

/**
 * Injects touches into the system input, through InputManager's hidden injectInputEvent. Only an
 * app allowed to inject events (system or root) gets them through; otherwise it throws.
 */
public class EventInput {

    public void injectMotionEvent(int inputSource, int action, long when, float x, float y, float pressure)
            throws Exception {
        MotionEvent evento = MotionEvent.obtain(when, when, action, x, y, pressure, 1.0f, 0, 1.0f, 1.0f, 0, 0);
        evento.setSource(inputSource);
        Object inputManager = InputManager.class.getMethod("getInstance").invoke(null);
        // Mode 0 is INJECT_INPUT_EVENT_MODE_ASYNC.
        InputManager.class.getMethod("injectInputEvent", InputEvent.class, int.class).invoke(inputManager, evento, 0);
        evento.recycle();
    }
}
