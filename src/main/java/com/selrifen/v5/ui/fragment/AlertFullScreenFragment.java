/*
 * Shows a full-screen alert that renders an HTML string in a WebView. NewInstance puts the JSON
 * settings, the action type and the HTML into the fragment's arguments, and onCreate reads them
 * back. onCreateView parses the "fullscreen" block to decide whether the close button shows, then
 * sets up the WebView and loads the HTML. A loading spinner is shown before loading starts and
 * hidden by the WebViewClient's onPageFinished. The close button finishes the host activity.
 */
package com.selrifen.v5.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.selrifen.v5.R;
import butterknife.ButterKnife;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertFullScreenFragment extends BaseFragment implements View.OnClickListener {
    private WebView alertWebView;
    private ImageButton btnClose;
    private ProgressBar loading;
    private ScrollView scrollView;

    private String jsonStringData;
    private String actionType;
    private String htmlData;

    /**
     * The HTML is passed separately from the JSON, and the JSON only decides whether the close
     * button shows and whether the WebView is set up at all.
     */
    public static AlertFullScreenFragment NewInstance(String jsonStringData, String actionType, String htmlData){
        Bundle bundle = new Bundle();
        bundle.putString("jsonStringData", jsonStringData);
        bundle.putString("actionType", actionType);
        bundle.putString("htmlData", htmlData);
        AlertFullScreenFragment fragmentGmo = new AlertFullScreenFragment();
        fragmentGmo.setArguments(bundle);
        return fragmentGmo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects the arguments set by NewInstance; htmlData may be null and is checked before
        // loading.
        jsonStringData = args.getString("jsonStringData");
        actionType = args.getString("actionType");
        htmlData = args.getString("htmlData");
    }



    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert_fullscreen, container, false);
        ButterKnife.bind(this, mParent);

        alertWebView = ButterKnife.findById(mParent, R.id.alertWebView);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        scrollView = ButterKnife.findById(mParent, R.id.scrollView);
        loading = ButterKnife.findById(mParent, R.id.loading);

        if (!TextUtils.isEmpty(jsonStringData)) {
            try {

                JSONObject alertJSObject = new JSONObject(jsonStringData);

                // Without a "fullscreen" key the WebView is left unconfigured and nothing loads,
                // but the close button still gets its listener further down.
                if (alertJSObject != null && alertJSObject.has("fullscreen")) {
                    String alertFullscreen = alertJSObject.getString("fullscreen");
                    if (!TextUtils.isEmpty(alertFullscreen)) {
                        JSONObject alertFullscreenJSObject = new JSONObject(alertFullscreen);

                        // "button" is optional here: when it is absent, the close button keeps its
                        // visibility from the layout.
                        if (alertFullscreenJSObject.has("button")) {
                            String buttonAlert = alertFullscreenJSObject.getString("button");

                            if (!TextUtils.isEmpty(buttonAlert)) {
                                JSONObject buttonAlertJSObject = new JSONObject(buttonAlert);

                                if (buttonAlertJSObject.has("cancel")) {
                                    // Only a value of 1 shows the close button. Any other value,
                                    // such as 0, or a missing "cancel" key inside the block, hides
                                    // it.
                                    int btnCancel = buttonAlertJSObject.getInt("cancel");
                                    if (btnCancel == 1) {
                                        btnClose.setVisibility(View.VISIBLE);
                                    } else {
                                        btnClose.setVisibility(View.GONE);
                                    }
                                } else {
                                    btnClose.setVisibility(View.GONE);
                                }
                            }
                        }



                        // setBackgroundColor gives the WebView a background drawable, so
                        // getBackground on the next line returns one for setAlpha; 128 of 255 is
                        // about half the drawable's alpha.
                        alertWebView.setBackgroundColor(Color.TRANSPARENT);
                        alertWebView.getBackground().setAlpha(128);

                        // The spinner is shown before the client is set and stays visible until
                        // onPageFinished below hides it.
                        loading.setVisibility(View.VISIBLE);
                        alertWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Links containing "android_asset" load inside the WebView. Any
                                // other link opens in an external app, where one takes it, and is
                                // also loaded in place.
                                if (url.contains("android_asset")) {
                                    return false;
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    try {
                                        // When no app handles the link, the exception is caught so
                                        // the fragment keeps running, and the link is still loaded
                                        // in the WebView.
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    view.loadUrl(url);
                                    return true;
                                }
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                loading.setVisibility(View.GONE);
                            }
                        });

                        // A WebChromeClient is needed for the WebView to handle JavaScript dialogs
                        // and page progress.
                        alertWebView.setWebChromeClient(new WebChromeClient());
                        alertWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                        WebSettings webSettings = alertWebView.getSettings();
                        // JavaScript and DOM storage are on, so scripts in the HTML run and can
                        // use localStorage.
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setBuiltInZoomControls(false);
                        webSettings.setDisplayZoomControls(false);
                        webSettings.setDomStorageEnabled(true);
                        // The page is laid out at its own viewport width and zoomed out to fit the
                        // screen.
                        webSettings.setUseWideViewPort(true);
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setLoadsImagesAutomatically(true);
                        // Pages loaded from file URLs cannot read other files or other origins,
                        // but the WebView may still open file URLs such as the android_asset links
                        // kept in place above.
                        webSettings.setAllowFileAccessFromFileURLs(false);
                        webSettings.setAllowUniversalAccessFromFileURLs(false);
                        webSettings.setAllowFileAccess(true);
                        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        // setMixedContentMode exists only from Lollipop on, so the call is
                        // guarded; compatibility mode lets a secure page load some insecure
                        // content.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                        }


                        webSettings.setBlockNetworkImage(false);
                        // The application cache is stored in the app's cache directory, and
                        // LOAD_DEFAULT follows HTTP cache headers.
                        alertWebView.getSettings().setAppCacheEnabled(true);
                        alertWebView.getSettings().setAppCachePath(mContext.getCacheDir().getPath());
                        alertWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);


                        // Nothing is loaded when htmlData is null or empty, so the WebView stays
                        // blank.
                        if (!TextUtils.isEmpty(htmlData)) {
                            // Given with a base URL, the HTML is read as it is, so "#" and "%"
                            // in it are not taken as URL encoding.
                            alertWebView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
                        }


                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Set after the try block, so the button closes the activity even when parsing fails.
        btnClose.setOnClickListener(this);



        return mParent;
    }



    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Closing always finishes the host activity, whatever the action type.
        if(id == R.id.com_gamota_btnClose){
            getActivity().finish();
        }
    }
}
