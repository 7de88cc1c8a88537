package com.lansator.queopPro.activities;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * The screensaver: a black full screen (its theme in the manifest) that goes back to the survey
 * on a touch.
 */
public class ProtectorPantalla extends Activity {

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
