/*
 * Checks that WebviewActivity loads the URL from its "url" extra into a WebView and finishes once
 * a page whose URL carries the "token" extra starts loading. No real page is loaded: the test
 * calls onPageStarted by hand on the WebViewClient that Robolectric's shadow recorded.
 */
package com.lansator.queopPro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lansator.queopPro.ConServicio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Test
    public void abreLaUrlDeRedireccionYSeCierraAlLlegarAlToken() {
        Intent intent = new Intent(ConServicio.contexto(), WebviewActivity.class)
                .putExtra("url", "https://localhost/redirect.html").putExtra("token", "done=1");
        WebviewActivity actividad = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the content view; if the layout ever wraps it
        // in another view, this cast throws.
        WebView webView = (WebView) ((ViewGroup) actividad.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://localhost/redirect.html", shadowOf(webView).getLastLoadedUrl());
        WebViewClient cliente = shadowOf(webView).getWebViewClient();

        // A page without "done=1" must leave the activity open, so not every page start finishes
        // it.
        cliente.onPageStarted(webView, "https://localhost/formulario.html", null);
        assertFalse(actividad.isFinishing());
        cliente.onPageStarted(webView, "https://localhost/redirect.html?done=1", null);
        assertTrue(actividad.isFinishing());
    }
}
