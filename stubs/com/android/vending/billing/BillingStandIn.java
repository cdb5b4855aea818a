// Stand-in for the Play billing service (not reachable here): answers "billing unavailable" (3) unless a test turns
// billing on with setBillingAvailable(true). The purchase result itself is delivered by the test.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Answers billing calls in-process; getBuyIntent wraps a locally built purchase intent rather than
 * one from the Play Store.
 */
public class BillingStandIn extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private volatile boolean billingAvailable;

    public BillingStandIn(Context context) {
        this.context = context;
    }

    public void setBillingAvailable(boolean available) {
        billingAvailable = available;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return billingAvailable ? RESULT_OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (!billingAvailable) {
            bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return bundle;
        }
        Intent buy = new Intent("com.android.vending.billing.PURCHASE");
        buy.putExtra("packageName", packageName);
        buy.putExtra("sku", sku);
        buy.putExtra("type", type);
        buy.putExtra("developerPayload", developerPayload);
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, buy,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Any non-empty token is consumed here; Play checks it against owned purchases.
        return TextUtils.isEmpty(purchaseToken) ? ITEM_NOT_OWNED : RESULT_OK;
    }
}
