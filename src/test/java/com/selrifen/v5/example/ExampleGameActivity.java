/*
 * Shows how a game hosts the SDK. It initialises SelriFen and registers its callback in onCreate,
 * builds the floating button with four menu entries once its window is attached, and frees the
 * button in onDestroy.
 */
package com.selrifen.v5.example;

import android.app.Activity;
import android.os.Bundle;

import com.selrifen.v5.SelriFen;
import com.selrifen.v5.model.FloatMenuModel;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.widget.FloatingButton;

import java.util.Arrays;

/** A game's part: init the SDK, take its callbacks, and show the floating button. */
public class ExampleGameActivity extends Activity {

    public FloatingButton floatingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelriFen.getInstance().init(this);
        // Each callback only prints one line per SDK event.
        SelriFen.getInstance().sdkCallback = new SelriFen.SDKCallback() {
            public void onLoginSuccess(GMOUserLoginResult result) {
                System.out.println("game: signed in " + result.getUserName());
            }

            public void onLogout() {
                System.out.println("game: signed out");
            }

            public void onPaymentSuccess(GMOPaymentResult result, String productId) {
                System.out.println("game: paid " + productId);
            }

            public void onClosePaymentView() {
                System.out.println("game: payment view closed");
            }
        };
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the last entry carries a URL; the others leave the URL and the fourth field empty.
        floatingButton = new FloatingButton(this, false, false, Arrays.asList(
                new FloatMenuModel("lo", "Logout", "", ""),
                new FloatMenuModel("ng", "Top up", "", ""),
                new FloatMenuModel("pr", "Account", "", ""),
                new FloatMenuModel("news", "News", "http://127.0.0.1:18080/news", "")));
        floatingButton.commit();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that comes before the window was ever attached, when no
        // button exists yet.
        if (floatingButton != null) {
            floatingButton.cleanResources();
        }
        super.onDestroy();
    }
}
