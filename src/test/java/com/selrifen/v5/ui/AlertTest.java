/*
 * Drives the three alert screens (native dialog, full-screen HTML and web page) by starting each
 * with a JSON payload and an action type, then checks what the views show and what the buttons do.
 * Each screen is started through startScreen with key/value extras, and views are read by id.
 * Clicks go through performClick, and the intent a click starts is read back from the Robolectric
 * shadow of the activity. In the JSON button objects, 1 shows a button, and the other values used
 * here (0 and 2) hide it.
 */
package com.selrifen.v5.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.SdkTestBase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlertTest extends SdkTestBase {

    /**
     * The two %d slots fill the ok and cancel fields in that order, so String.format(NATIVE, 1, 0)
     * gives a dialog whose OK shows and whose Cancel is gone.
     */
    private static final String NATIVE = "{\"native\":{\"title\":\"Update\",\"content\":\"A new version\","
            + "\"url\":\"http://127.0.0.1:18080/update\",\"button\":{\"ok\":%d,\"cancel\":%d}}}";

    @Test
    public void nativeAlertShowsTheJsonAndOkOpensTheLinkAndCloses() {
        // With ok and cancel both 1 and action type notice, both buttons show, and OK both opens
        // the JSON url as an ACTION_VIEW intent and finishes the screen.
        BaseActivity activity = startScreen("Alert", "jsonStringData", String.format(NATIVE, 1, 1), "actionType", "notice").get();
        assertEquals("Update", ((TextView) activity.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("A new version", ((TextView) activity.findViewById(R.id.tvAlertNativeContent)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogButtonCancel).getVisibility());

        activity.findViewById(R.id.dialogButtonOK).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each started intent
        // can be read only once.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1:18080/update", opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alertButtonsFollowTheJsonAndCheckUpdateStaysOpen() {
        // Action type check-update keeps the dialog open after OK, where notice in the first test
        // closed it.
        BaseActivity activity = startScreen("Alert", "jsonStringData", String.format(NATIVE, 1, 0), "actionType", "check-update").get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogButtonOK).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dialogButtonCancel).getVisibility());
        activity.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());

        // A new activity with ok set to 2 hides OK. Cancel under notice finishes without starting
        // anything, so this activity's queue is empty and the read returns null.
        activity = startScreen("Alert", "jsonStringData", String.format(NATIVE, 2, 1), "actionType", "notice").get();
        assertEquals(View.GONE, activity.findViewById(R.id.dialogButtonOK).getVisibility());
        activity.findViewById(R.id.dialogButtonCancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fullScreenAlertShowsTheHtmlHalfTransparentWithItsCloseButton() {
        // htmlData carries the page body, while the JSON holds only the fullscreen button
        // settings.
        ActivityController<BaseActivity> controller = startScreen("AlertFullScreen",
                "jsonStringData", "{\"fullscreen\":{\"button\":{\"cancel\":1}}}", "actionType", "notice",
                "htmlData", "<h1 style=\"color:#f00\">Event: 50% off</h1>");
        BaseActivity activity = controller.get();
        WebView webView = (WebView) activity.findViewById(R.id.alertWebView);
        // The literal "50% off" would not survive being read as percent-encoded, so the loaded
        // data must equal the input exactly.
        assertEquals("the html is not read as percent-encoded", "<h1 style=\"color:#f00\">Event: 50% off</h1>",
                shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // An alpha of 128 out of 255 is the half-transparent background.
        assertEquals(128, webView.getBackground().getAlpha());
        View close = activity.findViewById(R.id.com_gamota_btnClose);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(activity.isFinishing());

        // A cancel value of 0 in the fullscreen button object hides the close button.
        activity = startScreen("AlertFullScreen", "jsonStringData", "{\"fullscreen\":{\"button\":{\"cancel\":0}}}",
                "actionType", "notice", "htmlData", "<p>x</p>").get();
        assertEquals(View.GONE, activity.findViewById(R.id.com_gamota_btnClose).getVisibility());
    }

    @Test
    public void webAlertLoadsTheUrlUnderTheFixedTitleWithItsCloseButton() {
        // Only the webview url is given. The title comes from a string resource, not from the
        // JSON.
        BaseActivity activity = startScreen("AlertWebview",
                "jsonStringData", "{\"webview\":{\"url\":\"http://127.0.0.1:18080/news\"}}", "actionType", "notice").get();
        WebView webView = (WebView) activity.findViewById(R.id.alertWebView);
        assertEquals("http://127.0.0.1:18080/news", shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.com_gamota_alert_title),
                ((TextView) activity.findViewById(R.id.alertTitle)).getText().toString());
        // Close finishes the screen even when the JSON has no button object.
        activity.findViewById(R.id.com_gamota_btnClose).performClick();
        assertTrue(activity.isFinishing());

        // One slot for the cancel field: 1 keeps the close button, and 0 removes it.
        String json = "{\"webview\":{\"url\":\"http://127.0.0.1:18080/news\",\"button\":{\"cancel\":%d}}}";
        activity = startScreen("AlertWebview", "jsonStringData", String.format(json, 1), "actionType", "notice").get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.com_gamota_btnClose).getVisibility());
        activity = startScreen("AlertWebview", "jsonStringData", String.format(json, 0), "actionType", "notice").get();
        assertEquals(View.GONE, activity.findViewById(R.id.com_gamota_btnClose).getVisibility());
    }
}
