// Stand-in for an analytics service client (not served by any reachable registry): events are only written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Writes the event name and its parameters to the log. */
    public void logEvent(String name, Bundle params) {
        // No name checks; the real client drops invalid event names.
        Log.i(TAG, params == null ? name : name + " " + params);
    }
}
