/*
 * Tests the top-up purchase flow against a billing service object bound for the store's bind
 * intent and against the backend. A tap on a package either shows a not-supported toast or
 * launches the purchase intent. The purchase result is then confirmed with the server, reported to
 * the game and consumed, or kept in the receipt database when confirmation fails. connectBilling
 * runs before each test, so any bindService call with the store intent receives this object. Each
 * test then signs in, opens the top-up tab and waits for the three-item package grid before
 * acting.
 */
package com.selrifen.v5.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;

import com.android.vending.billing.BillingStandIn;
import com.selrifen.v5.R;
import com.selrifen.v5.SdkTestBase;
import com.selrifen.v5.database.LogReceiptHelper;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GooglePaymentFragmentTest extends SdkTestBase {

    /**
     * Recreated before each test. Tests that need a working store call setBillingAvailable(true)
     * on it before opening the screen.
     */
    private BillingStandIn billing;
    /**
     * Tokens passed to consumePurchase, in call order. It is a thread-safe list because the
     * waitFor polls read it.
     */
    private final List<String> consumed = new CopyOnWriteArrayList<>();

    @Before
    public void connectBilling() {
        // Overrides consumePurchase only to record the token, then defers to the base behaviour.
        billing = new BillingStandIn(context) {
            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                consumed.add(purchaseToken);
                return super.consumePurchase(apiVersion, packageName, purchaseToken);
            }
        };
        // Robolectric hands back the registered binder only for a bind intent equal to this one,
        // matching both action and package.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), billing);
    }

    /** The top-up tab of the account screen, its package grid filled from the server. */
    private BaseActivity openTopUp() throws Exception {
        // tabHostCurentItem 0 selects the top-up tab.
        final BaseActivity activity = startScreen(new Intent(context, BaseActivity.class)
                .putExtra("fragment", "UserAbout").putExtra("tabHostCurentItem", 0).putExtra("packageID", "")).get();
        // The grid fills from the server after the screen starts, so this polls until an adapter
        // exists with exactly three packages.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = (GridView) activity.findViewById(R.id.packagesItem);
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
            }
        });
        return activity;
    }

    private static void tapPackage(BaseActivity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.packagesItem);
        // performItemClick needs a row view, so one is made from the adapter with no view to
        // recycle. The position doubles as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /**
     * Builds the result the purchase flow receives: response code 0, a signature of "sig-" plus
     * the token, and purchase JSON carrying the product id and the token. The signature is also
     * the key later used to look up the receipt database.
     */
    private static Intent purchase(String token) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "sig-" + token)
                .putExtra("INAPP_PURCHASE_DATA", "{\"packageName\":\"com.selrifen.v5\",\"productId\":\"com.example.game.gem100\","
                        + "\"purchaseTime\":1700000000,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}");
    }

    @Test
    public void billingIsUnsupportedUntilTheStoreAnswers() throws Exception {
        // Billing is never made available here, so the tap shows the in_app_support toast and
        // launches no intent sender.
        signIn();
        BaseActivity activity = openTopUp();
        tapPackage(activity, 0);
        assertEquals(activity.getString(R.string.in_app_support), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getLastIntentSenderRequest());
        activity.findViewById(R.id.com_gamota_btn_close).performClick();
        // Closing the top-up screen reports "closed" as the first event to the game.
        assertEquals("closed", reported.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPurchaseIsConfirmedReportedToTheGameAndConsumed() throws Exception {
        signIn();
        billing.setBillingAvailable(true);
        final BaseActivity activity = openTopUp();
        tapPackage(activity, 0);
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(request);
        assertEquals(GooglePaymentFragment.REQUEST_GOOGLE_PAYMENT, request.requestCode);

        // nanoTime makes the token new to the server on every run, so it is never already
        // confirmed.
        final String token = "token-" + System.nanoTime();
        // Feeds the purchase straight into onActivityResult, as if the store had returned it.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, purchase(token));
        // Finishing and consumption both follow the server's answer, so the test waits for both
        // rather than checking at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing() && consumed.contains(token);
            }
        });
        assertTrue(reported.contains("paid com.example.game.gem100"));
        assertTrue(reported.contains("closed"));
        // The newest receipt the server holds must carry this token.
        assertTrue(server.receipts().get(server.receipts().size() - 1).contains(token));
    }

    @Test
    public void aPurchaseTheServerAlreadyConfirmedShowsItsMessageAndTheScreenStays() throws Exception {
        signIn();
        billing.setBillingAvailable(true);
        String token = "twice-" + System.nanoTime();
        // Confirming the receipt once before the screen does makes the server answer with its
        // already-confirmed message (code 2), which the screen shows as a toast.
        post("api/payment/confirm", "receipt=" + encode(purchase(token).getStringExtra("INAPP_PURCHASE_DATA"))
                + "&access_token=" + preferences().getString("accessToken", ""));
        BaseActivity activity = openTopUp();
        shadowOf(activity).callOnActivityResult(GooglePaymentFragment.REQUEST_GOOGLE_PAYMENT, Activity.RESULT_OK, purchase(token));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "purchase already confirmed. Code = [2]".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // That error answer keeps the screen open and reports nothing to the game.
        assertFalse(activity.isFinishing());
        assertTrue(reported.isEmpty());
    }

    @Test
    public void aConfirmationThatFailsIsKeptInTheReceiptDatabase() throws Exception {
        signIn();
        billing.setBillingAvailable(true);
        BaseActivity activity = openTopUp();
        // With the backend stopped, confirmation fails, and the receipt is expected in
        // LogReceiptHelper under its signature.
        stopBackend();
        final String token = "offline-" + System.nanoTime();
        shadowOf(activity).callOnActivityResult(GooglePaymentFragment.REQUEST_GOOGLE_PAYMENT, Activity.RESULT_OK, purchase(token));
        final LogReceiptHelper db = new LogReceiptHelper(context);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the row stored under "sig-" plus the token holds that signature. Its
                // receipt text must then contain the token.
                return db.getLogReceipt("sig-" + token).getSignature().equals("sig-" + token);
            }
        });
        assertTrue(db.getLogReceipt("sig-" + token).getReceipt().contains(token));
    }
}
