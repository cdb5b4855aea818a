/*
 * Turns the launching intent's extras into one SDK screen, and relays payment results as a local
 * broadcast. onCreate asks createFragment for a fragment chosen by the "fragment" extra and places
 * it as the whole content view; when nothing matches, the activity closes. onActivityResult
 * rebroadcasts any result that carries GooglePaymentFragment's request code, so that fragment's
 * receiver gets it through LocalBroadcastManager.
 */
package com.selrifen.v5.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.selrifen.v5.ui.fragment.AlertFragment;
import com.selrifen.v5.ui.fragment.AlertFullScreenFragment;
import com.selrifen.v5.ui.fragment.AlertWebviewFragment;
import com.selrifen.v5.ui.fragment.GooglePaymentFragment;
import com.selrifen.v5.ui.fragment.RegisterFragment;
import com.selrifen.v5.ui.fragment.UserAboutFragment;
import com.selrifen.v5.ui.fragment.UserProfileFragment;

/**
 * Hosts the SDK screen named by the extra "fragment", and hands the Play purchase result on to
 * GooglePaymentFragment as a local broadcast.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // earlier fragment itself, and replacing it again would rebuild the screen from the intent
        // and drop its saved state.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(getIntent());
            if (fragment == null) {
                // An unknown or missing name leaves nothing to show, so the activity closes; the
                // return keeps the commit below from running.
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    private Fragment createFragment(Intent intent) {
        String name = intent.getStringExtra("fragment");
        String jsonStringData = intent.getStringExtra("jsonStringData");
        String actionType = intent.getStringExtra("actionType");
        if ("UserAbout".equals(name)) {
            // The tab index defaults to 0 when the extra is absent or is not an int.
            return UserAboutFragment.NewInstance(intent.getIntExtra("tabHostCurentItem", 0), intent.getStringExtra("packageID"));
        } else if ("UserInfo".equals(name)) {
            return new UserProfileFragment();
        } else if ("Entry".equals(name)) {
            return RegisterFragment.newInstance();
        } else if ("Alert".equals(name)) {
            return AlertFragment.NewInstance(jsonStringData, actionType);
        } else if ("AlertFullScreen".equals(name)) {
            return AlertFullScreenFragment.NewInstance(jsonStringData, actionType, intent.getStringExtra("htmlData"));
        } else if ("AlertWebview".equals(name)) {
            return AlertWebviewFragment.NewInstance(jsonStringData, actionType);
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result's extras travel: resultCode is not put in the broadcast, and a null data
        // intent sends nothing.
        if (requestCode == GooglePaymentFragment.REQUEST_GOOGLE_PAYMENT && data != null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent(GooglePaymentFragment.GOOGLE_PAYMENT_RESULT_ACTION).putExtras(data));
        }
    }
}
