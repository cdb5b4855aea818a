/*
 * Shows a title bar over a WebView that loads the URL passed in the intent.
 */
package com.selrifen.v5.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selrifen.v5.R;

/**
 * The in-app browser: the extra "title" over the page at the extra "url".
 */
public class BrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_gamota_activity_browser);
        ((TextView) findViewById(R.id.com_gamota_browser_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.com_gamota_browser_webview);
        // Scripts are enabled so that pages driven by scripts work.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
