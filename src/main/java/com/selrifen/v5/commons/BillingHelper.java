/*
 * Toast helpers for billing: a plain message, or the text for a Play billing response code.
 */
package com.selrifen.v5.commons;

import android.content.Context;
import android.widget.Toast;

import com.selrifen.v5.R;

public class BillingHelper {

    public static void displayMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the message of a Play billing response code.
     */
    public static void showResponseCode(Context context, int code) {
        String[] messages = context.getResources().getStringArray(R.array.billing_response_codes);
        // Codes index the string array; a code outside it, such as -1, shows "Billing response -1"
        // instead of throwing.
        displayMessage(context, code >= 0 && code < messages.length ? messages[code] : "Billing response " + code);
    }
}
