package com.lansator.queopPro.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the respondent the page of a redirect button (extra "url"). When the page reaches the
 * redirect's token (extra "token", its elementoReturn), the screen closes back to the survey.
 */
public class WebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String token = getIntent().getStringExtra("token");
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Every navigation stays in this view, so the token is seen in any page the form goes to.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url.contains(token)) {
                    finish();
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
