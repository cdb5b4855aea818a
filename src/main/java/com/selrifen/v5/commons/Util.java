/*
 * Stateless helpers: decrypting server payloads, reading a purchase token, the clock in seconds,
 * network state and dp-to-pixel conversion.
 */
package com.selrifen.v5.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.TypedValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Util {
    /**
     * Set by the payload format: the first 16 bytes are the IV, which is also the AES block size.
     */
    private static final int IV_LENGTH = 16;

    /**
     * Decrypts a server payload: Base64 of a 16-byte IV followed by AES/CBC/PKCS5Padding
     * ciphertext, with the SHA-256 of the key string as AES key. Returns "" when it does not
     * decrypt.
     */
    public static String getDecryptData(String key, String data) {
        try {
            // Malformed Base64 throws IllegalArgumentException, and data shorter than the IV fails
            // the same way in IvParameterSpec; both end in the catch.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // Hashing turns a key string of any length into a 32-byte AES-256 key.
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                    new IvParameterSpec(bytes, 0, IV_LENGTH));
            // For example, with 48 decoded bytes, bytes 0–15 are the IV and the next 32 are
            // ciphertext, which unpads to between 16 and 31 bytes of text.
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A wrong key, bad padding or bad length all end here, and callers cannot tell this ""
            // from an empty payload.
            return "";
        }
    }

    /**
     * The purchaseToken of a Play purchase JSON, "" when absent or not JSON.
     */
    public static String getPurchaseToken(String purchaseJson) {
        if (purchaseJson == null) {
            return "";
        }
        try {
            return new JSONObject(purchaseJson).optString("purchaseToken", "");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Seconds since the epoch.
     */
    public static int getTimeStamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null, and that counts as not
        // connected.
        return info != null && info.isConnected();
    }

    public static int convertDPToPixels(Context context, int dp) {
        // For example, 3 dp at density 1.5 is 4.5 px, which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
