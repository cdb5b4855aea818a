/*
 * Shows an alert whose body is a web page loaded from a URL into a WebView, with a fixed title
 * from resources. NewInstance puts the JSON and the action type into the fragment's arguments, and
 * onCreate reads them back. onCreateView parses the "webview" block for the close button's
 * visibility and the required "url", then sets up the WebView and loads that page. Every link the
 * page opens stays inside the WebView, and the close button finishes the host activity.
 */
package com.selrifen.v5.ui.fragment;

import android.annotation.SuppressLint;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrifen.v5.R;
import butterknife.ButterKnife;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertWebviewFragment extends BaseFragment implements View.OnClickListener {

    private WebView alertWebView;
    private TextView alertTitle;
    private ImageButton btnClose;
    private ScrollView scrollView;
    private String jsonStringData;
    private String actionType;

    public static AlertWebviewFragment NewInstance(String jsonStringData, String actionType){
        Bundle bundle = new Bundle();
        bundle.putString("jsonStringData", jsonStringData);
        bundle.putString("actionType", actionType);
        AlertWebviewFragment fragmentGmo = new AlertWebviewFragment();
        fragmentGmo.setArguments(bundle);
        return fragmentGmo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects the arguments set by NewInstance.
        jsonStringData = args.getString("jsonStringData");
        actionType = args.getString("actionType");
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_alert_webview, container, false);
        ButterKnife.bind(this, mParent);

        alertWebView = ButterKnife.findById(mParent, R.id.alertWebView);
        alertTitle = ButterKnife.findById(mParent, R.id.alertTitle);
        btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        scrollView = ButterKnife.findById(mParent, R.id.scrollView);

        if (!TextUtils.isEmpty(jsonStringData)) {
            try {

                JSONObject alertJSObject = new JSONObject(jsonStringData);

                // Without a "webview" key nothing is loaded and the title is not set, but the
                // close button still gets its listener below.
                if (alertJSObject != null && alertJSObject.has("webview")) {
                    String alertWeview = alertJSObject.getString("webview");
                    if (!TextUtils.isEmpty(alertWeview)) {
                        JSONObject alertWebviewJSObject = new JSONObject(alertWeview);

                        if (alertWebviewJSObject.has("button")) {
                            String buttonAlert = alertWebviewJSObject.getString("button");

                            if (!TextUtils.isEmpty(buttonAlert)) {
                                JSONObject buttonAlertJSObject = new JSONObject(buttonAlert);

                                // Only "cancel":1 shows the close button; any other value, or a
                                // missing key inside a present "button" block, hides it.
                                if (buttonAlertJSObject.has("cancel")) {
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

                        // "url" is required: a missing key throws, which skips the title, the
                        // WebView setup and the load, while the close button keeps the visibility
                        // chosen above.
                        String alertWebviewUrl = alertWebviewJSObject.getString("url");

                        // The title comes from string resources, not from the JSON.
                        alertTitle.setText(getString(R.string.com_gamota_alert_title));

                        alertWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Every link is loaded in place and true is returned, so
                                // navigation never hands off to another app.
                                view.loadUrl(url);
                                return true;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {

                            }
                        });

                        alertWebView.setWebChromeClient(new WebChromeClient());
                        alertWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                        WebSettings webSettings = alertWebView.getSettings();
                        // JavaScript and DOM storage are on so the remote page's scripts run; wide
                        // viewport and overview mode fit the page to the screen width.
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setBuiltInZoomControls(false);
                        webSettings.setDisplayZoomControls(false);
                        webSettings.setDomStorageEnabled(true);
                        webSettings.setUseWideViewPort(true);
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setLoadsImagesAutomatically(true);
                        // Pages loaded from file URLs cannot read other files or other origins,
                        // though file URLs themselves may still load.
                        webSettings.setAllowFileAccessFromFileURLs(false);
                        webSettings.setAllowUniversalAccessFromFileURLs(false);
                        webSettings.setAllowFileAccess(true);
                        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        // setMixedContentMode exists only from Lollipop on, so the call is
                        // guarded; @SuppressLint("NewApi") silences the lint check for it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                        }


                        webSettings.setBlockNetworkImage(false);
                        // The application cache is stored in the app's cache directory, and
                        // LOAD_DEFAULT follows the page's HTTP cache headers.
                        alertWebView.getSettings().setAppCacheEnabled(true);
                        alertWebView.getSettings().setAppCachePath(mContext.getCacheDir().getPath());
                        alertWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                        // The page is loaded only after the client and settings are in place, so
                        // JavaScript and caching apply from the first page.
                        alertWebView.loadUrl(alertWebviewUrl);


                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Set outside the try block, so the close button works even when parsing fails.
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
