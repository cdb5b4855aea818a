package com.selrifen.v5.libs.customtabshelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import com.selrifen.v5.libs.customtabsclient.CustomTabsActivityHelper;

/**
 * Opens links in a custom tab when the device offers one.
 */
public class CustomTabsHelperFragment {
    private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    /**
     * Opens the Uri in a custom tab when an installed app offers the Custom Tabs service, else
     * through the fallback (when given).
     */
    public static void open(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                            CustomTabsActivityHelper.CustomTabsFallback fallback) {
        // Any installed service answering the Custom Tabs action counts. Under package visibility
        // rules the manifest must declare this action in queries, else the list is empty.
        boolean supported = !activity.getPackageManager()
                .queryIntentServices(new Intent(ACTION_CUSTOM_TABS_CONNECTION), 0).isEmpty();
        // A null intent also goes to the fallback; with neither, nothing opens and no error is
        // raised.
        if (supported && customTabsIntent != null) {
            customTabsIntent.launchUrl(activity, uri);
        } else if (fallback != null) {
            fallback.openUri(activity, uri);
        }
    }
}
