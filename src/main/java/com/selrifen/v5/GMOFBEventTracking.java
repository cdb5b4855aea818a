/*
 * Sends Firebase Analytics events for opening the payment view, a purchase and a sign-up. The
 * first two carry the user's id and login type from userBundle, and the purchase also adds the
 * product id read from the Play purchase JSON.
 */
package com.selrifen.v5;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrifen.v5.model.GMOUserLoginResult;

import org.json.JSONObject;

/**
 * One analytics event for each of the screens' moments: the payment view opened, a purchase made
 * and a sign-up.
 */
public class GMOFBEventTracking {

    public static void trackOpenPaymentView(FirebaseAnalytics analytics, GMOUserLoginResult user) {
        analytics.logEvent("open_payment_view", userBundle(user));
    }

    public static void trackAppPurchase(FirebaseAnalytics analytics, GMOUserLoginResult user, JSONObject purchase) {
        Bundle bundle = userBundle(user);
        // optString gives "" when the purchase JSON has no productId, so the event is still
        // logged.
        bundle.putString("product_id", purchase.optString("productId"));
        analytics.logEvent("app_purchase", bundle);
    }

    public static void trackSignUp(FirebaseAnalytics analytics) {
        analytics.logEvent("sign_up", new Bundle());
    }

    /**
     * user must not be null: both getters are called on it.
     */
    private static Bundle userBundle(GMOUserLoginResult user) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user.getUserId());
        bundle.putString("login_type", user.getLoginType());
        return bundle;
    }
}
