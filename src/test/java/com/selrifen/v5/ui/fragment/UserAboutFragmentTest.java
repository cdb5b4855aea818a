/*
 * Covers the account screen that hosts the top-up, info and support tabs, numbered 0, 1 and 2 by
 * tabHostCurentItem. It checks the info tab's header and the VIP title from the server, the tab
 * buttons swapping the hosted fragment, the close button and logout. open starts the screen at the
 * given tab, and text reads a TextView's current text as a String.
 */
package com.selrifen.v5.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.SdkTestBase;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserAboutFragmentTest extends SdkTestBase {

    private BaseActivity open(int tab) {
        return startScreen(new Intent(context, BaseActivity.class).putExtra("fragment", "UserAbout")
                .putExtra("tabHostCurentItem", tab).putExtra("packageID", "")).get();
    }

    private static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theInfoTabShowsTheAccountHeaderAndTheVipTitleFromTheServer() throws Exception {
        // signIn returns the signed-in user name, which the header fields must show.
        String name = signIn();
        // one confirmed top-up of 109000 raises the server's VIP level to 2
        post("api/payment/confirm", "receipt=" + encode("{\"productId\":\"com.example.game.gem500\",\"purchaseToken\":\"vip-"
                + System.nanoTime() + "\"}") + "&access_token=" + preferences().getString("accessToken", ""));
        // Tab 1 is the info tab, whose fragment carries the tag "info".
        final BaseActivity activity = open(1);
        // The VIP title arrives after a server call, so the test polls until it reads "VIP 2".
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.com_gamota_tv_username_vip).equals("VIP 2");
            }
        });
        assertEquals(name, text(activity, R.id.tvUsername));
        assertEquals(name, text(activity, R.id.com_gamota_profile_username));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("info"));
    }

    @Test
    public void theTabButtonsSwitchTheHostedScreenAndCloseReportsThePaymentView() throws Exception {
        signIn();
        BaseActivity activity = open(0);
        activity.findViewById(R.id.btnTabSupport).performClick();
        // Fragment transactions run on the main looper, so it is idled before the fragment manager
        // is queried.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("support").isAdded());
        assertEquals(activity.getString(R.string.com_gamota_tab_user_support), text(activity, R.id.tvTitle));

        activity.findViewById(R.id.btnTabTopUp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching tabs detaches the previous fragment rather than removing it, so it is still
        // found by its tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("support").isDetached());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("topup").isDetached());

        activity.findViewById(R.id.com_gamota_btnClose).performClick();
        assertTrue(reported.contains("closed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutClearsTheSessionAndTellsTheGame() throws Exception {
        signIn();
        BaseActivity activity = open(1);
        activity.findViewById(R.id.com_gamota_button_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the last reported event rather than the first, since the session was opened before
        // this.
        assertEquals("logout", reported.get(reported.size() - 1));
        assertFalse(preferences().getBoolean("isLogin", true));
        assertTrue(activity.isFinishing());
    }
}
