/*
 * An eager singleton that reads the support contact strings (messenger, phone, group) from
 * resources. init must run before any getter, or context is null and the getters throw.
 */
package com.selrifen.v5.commons;

import android.content.Context;

import com.selrifen.v5.R;

/**
 * The SDK's settings: string resources that a game overrides.
 */
public class GamotaPreferencesHelper {
    private static final GamotaPreferencesHelper INSTANCE = new GamotaPreferencesHelper();

    private Context context;

    public static GamotaPreferencesHelper getInstance() {
        return INSTANCE;
    }

    public GamotaPreferencesHelper init(Context context) {
        // Keeps the application context, so the static instance holds no Activity.
        this.context = context.getApplicationContext();
        return this;
    }

    public String getSupportMessenger() {
        return context.getString(R.string.com_gamota_support_messenger);
    }

    public String getSupportPhone() {
        return context.getString(R.string.com_gamota_support_phone);
    }

    public String getSupportFbGroup() {
        return context.getString(R.string.com_gamota_support_fb_group);
    }
}
