package com.selrifen.v5.libs.customtabsclient;

import android.app.Activity;
import android.net.Uri;

public class CustomTabsActivityHelper {

    /**
     * Opens a Uri when no installed app offers Custom Tabs.
     */
    public interface CustomTabsFallback {
        /**
         * Receives the same activity and uri that open was given.
         */
        void openUri(Activity activity, Uri uri);
    }
}
