/*
 * Builds BrowserActivity directly with title and url extras, then checks the header text and the
 * URL the WebView was asked to load.
 */
package com.selrifen.v5.ui;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BrowserActivityTest extends SdkTestBase {

    @Test
    public void theBrowserShowsTheTitleAndLoadsTheUrl() {
        // setup runs the create, start and resume lifecycle, so the views exist and the load has
        // been issued before the checks.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, new Intent(context, BrowserActivity.class)
                .putExtra("title", "News").putExtra("url", "http://127.0.0.1:18080/news")).setup().get();
        assertEquals("News", ((TextView) activity.findViewById(R.id.com_gamota_browser_title)).getText().toString());
        assertEquals("http://127.0.0.1:18080/news",
                shadowOf((WebView) activity.findViewById(R.id.com_gamota_browser_webview)).getLastLoadedUrl());
    }
}
