/*
 * A game gets the singleton, calls init with any context and sets sdkCallback. Screens then post
 * "LoginSuccess" and "EventLogout" on the EventBus, which calls the two subscriber methods, and
 * these forward to sdkCallback. Logout first writes the stored sign-in flag as false.
 */
package com.selrifen.v5;

import android.content.Context;

import com.selrifen.v5.libs.encryptedpreferences.EncryptedPreferences;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;

/**
 * The SDK's entry point for a game: init(Context) once, then sdkCallback receives sign-in,
 * logout and payment results.
 */
public class SelriFen {

    public interface SDKCallback {
        void onLoginSuccess(GMOUserLoginResult result);

        void onLogout();

        void onPaymentSuccess(GMOPaymentResult result, String productId);

        void onClosePaymentView();
    }

    /**
     * Created lazily by getInstance, which is synchronized so that threads racing on the first
     * call share one instance.
     */
    private static SelriFen instance;

    /**
     * May stay null; events that arrive while it is null reach no callback.
     */
    public SDKCallback sdkCallback;

    private Context mContext;

    public static synchronized SelriFen getInstance() {
        if (instance == null) {
            instance = new SelriFen();
        }
        return instance;
    }

    /**
     * Keeps the application context and subscribes to the "LoginSuccess" and "EventLogout"
     * events that the screens post.
     */
    public void init(Context context) {
        // mContext is null only before the first init, so the object registers once; later calls
        // only replace the context.
        if (mContext == null) {
            EventBus.getDefault().register(this);
        }
        mContext = context.getApplicationContext();
    }

    @Subscriber(tag = "LoginSuccess")
    public void onLoginSuccess(GMOUserLoginResult result) {
        if (sdkCallback != null) {
            sdkCallback.onLoginSuccess(result);
        }
    }

    @Subscriber(tag = "EventLogout")
    public void onLogout(Boolean logout) {
        // Reads mContext, so init must have run before a logout is posted. The flag is written
        // before the callback, so the game already sees isLogin as false. NetworkOperator uses the
        // same password literal, so both classes read and write under one key.
        new EncryptedPreferences.Builder(mContext).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build()
                .edit().putBoolean("isLogin", false).apply();
        if (sdkCallback != null) {
            sdkCallback.onLogout();
        }
    }
}
