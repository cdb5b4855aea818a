/*
 * Checks the commons helpers against the running backend under Robolectric: server payloads
 * decrypt only with the right key, packages are filtered, receipts are looked up, billing toasts
 * appear and encrypted preferences hold. The payload helper calls the real NetworkOperator and
 * waits on the main looper until its callback fills a one-slot array. Because of that, the network
 * tests depend on the server that the base class starts.
 */
package com.selrifen.v5.commons;

import com.selrifen.v5.R;
import com.selrifen.v5.SdkTestBase;
import com.selrifen.v5.database.LogReceipt;
import com.selrifen.v5.database.LogReceiptHelper;
import com.selrifen.v5.libs.encryptedpreferences.EncryptedPreferences;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class CommonsTest extends SdkTestBase {
    /**
     * Each key opens only its own payload; the first test checks both pairings.
     */
    private static final String CONFIG_KEY = "YOUR_AES_KEY";
    private static final String VIP_KEY = "OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=";

    /** The encrypted "data" of a payment config (vip false) or VIP info (vip true) answer. */
    private String payload(boolean vip) throws Exception {
        // A one-element array lets the anonymous callback hand its result back through a final
        // local.
        final JSONObject[] answer = new JSONObject[1];
        CancelableCallback<ResponseBody> callback = new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                answer[0] = JsonUtil.getResponseData(response);
            }

            @Override
            public void onFailure(Throwable error) {
                throw new AssertionError(error);
            }
        };
        NetworkOperator operator = NetworkOperator.getInstance().init(context);
        if (vip) {
            operator.userVIPInfo(callback);
        } else {
            operator.clientGetPaymentConfig(callback);
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // Only the "data" string is returned, still encrypted.
        return answer[0].getString("data");
    }

    @Test
    public void serverPayloadsDecryptOnlyWithTheirKey() throws Exception {
        String config = payload(false);
        assertEquals(3, new JSONObject(Util.getDecryptData(CONFIG_KEY, config)).getJSONArray("packages").length());
        // Appending a space keeps charAt(0) valid when decryption gives an empty string; a null
        // result becomes "null " and also passes.
        assertNotEquals('{', (Util.getDecryptData(VIP_KEY, config) + " ").charAt(0));

        // VIP info is requested for a signed-in account, so a session is stored first; a new
        // account is expected to carry the title "VIP 0".
        signIn();
        String vip = payload(true);
        assertEquals("VIP 0", new JSONObject(Util.getDecryptData(VIP_KEY, vip)).getString("title"));
        assertNotEquals('{', (Util.getDecryptData(CONFIG_KEY, vip) + " ").charAt(0));
    }

    @Test
    public void parsePackagesKeepsOnlyTheGivenPackage() throws Exception {
        JSONObject config = new JSONObject("{\"packages\":["
                + "{\"package_id\":\"a\",\"name\":\"A\",\"amount\":\"1\",\"image\":\"i\"},"
                + "{\"package_id\":\"b\",\"name\":\"B\",\"amount\":\"2\",\"image\":\"i\"}]}");
        // A null id keeps every package, a known id keeps only its match, and an unknown id gives
        // an empty list.
        assertEquals(2, JsonUtil.parsePackages(config, null).size());
        assertEquals("B", JsonUtil.parsePackages(config, "b").get(0).getName());
        assertEquals(1, JsonUtil.parsePackages(config, "b").size());
        assertTrue(JsonUtil.parsePackages(config, "c").isEmpty());
    }

    @Test
    public void receiptLookupGivesAnEmptySignatureUntilOneIsStored() {
        LogReceiptHelper helper = new LogReceiptHelper(context);
        // A missing signature still yields a receipt object, with an empty signature rather than
        // null.
        assertEquals("", helper.getLogReceipt("unknown").getSignature());
        // The apostrophe in the signature checks that the lookup handles quotes in its key.
        helper.createLogReceipt(new LogReceipt("{\"purchaseToken\":\"t\"}", "0", "game", "sig'1", "1"));
        LogReceipt stored = helper.getLogReceipt("sig'1");
        assertEquals("sig'1", stored.getSignature());
        assertEquals("{\"purchaseToken\":\"t\"}", stored.getReceipt());
    }

    @Test
    public void billingResponseCodesShowTheirMessage() {
        BillingHelper.showResponseCode(context, 1);
        assertEquals(context.getResources().getStringArray(R.array.billing_response_codes)[1],
                ShadowToast.getTextOfLatestToast());
        // Code 1 indexes the billing_response_codes array, whose entry there is "User canceled".
        assertEquals("User canceled", ShadowToast.getTextOfLatestToast());
        BillingHelper.showResponseCode(context, 12);
        assertEquals(2, ShadowToast.shownToastCount());
        // Code 12 is only checked for producing a second toast with non-empty text.
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }

    @Test
    public void encryptedPreferencesNeedTheirPasswordAndStoreNoPlainText() {
        preferences().edit().putString("userName", "plain-player").apply();
        assertEquals("plain-player", preferences().getString("userName", "none"));
        EncryptedPreferences other = new EncryptedPreferences.Builder(context).withEncryptionPassword("other").build();
        assertEquals("none", other.getString("userName", "none"));
        // Reads the raw shared preferences file: key names are stored readable, but values are
        // not.
        String stored = context.getSharedPreferences("encrypted_preferences", 0).getAll().toString();
        assertTrue(stored.contains("userName"));
        assertFalse(stored.contains("plain-player"));
    }
}
