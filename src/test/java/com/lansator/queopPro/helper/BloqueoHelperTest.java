/*
 * Checks that BloqueoHelper adds one CustomViewGroup window through the WindowManager when asked
 * to block scrolling, even when asked twice, and that desbloqueaScroll removes it. The windows are
 * counted in Robolectric's WindowManager shadow.
 */
package com.lansator.queopPro.helper;

import static com.lansator.queopPro.ConServicio.contexto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lansator.queopPro.view.CustomViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BloqueoHelperTest {

    @Test
    public void laCapaSobreLaBarraSePoneUnaVezYSeQuita() {
        // Grants draw-over-apps permission so that the overlay window can be added.
        ShadowSettings.setCanDrawOverlays(true);
        AppCompatActivity actividad = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WindowManager wm = (WindowManager) contexto().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl ventanas = (ShadowWindowManagerImpl) shadowOf(wm);
        // Counting from the size before the call keeps the check independent of windows the
        // activity added itself, and the new layer sits at index antes.
        int antes = ventanas.getViews().size();
        BloqueoHelper bloqueo = new BloqueoHelper();

        bloqueo.bloqueaScroll(wm, actividad, actividad.getResources(), actividad);
        // A second call must not stack a second layer.
        bloqueo.bloqueaScroll(wm, actividad, actividad.getResources(), actividad);
        assertEquals(antes + 1, ventanas.getViews().size());
        assertTrue(ventanas.getViews().get(antes) instanceof CustomViewGroup);

        bloqueo.desbloqueaScroll();
        assertEquals(antes, ventanas.getViews().size());
    }
}
