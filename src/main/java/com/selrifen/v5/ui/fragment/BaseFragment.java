/*
 * Gives each SDK screen a shared setup sequence and a help menu. onAttach stores the context,
 * which onCreate then needs for the preferences and the Custom Tabs toolbar colour. onCreate ends
 * by calling the subclass hooks initVariables and then loadData, so both run before any view
 * exists and mParent is still null inside them. showHelp reads the support contacts from the
 * preferences helper and needs mParent, so it is meant for use after onCreateView has set it.
 */
package com.selrifen.v5.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.libs.customtabsclient.CustomTabsActivityHelper;
import com.selrifen.v5.libs.customtabshelper.CustomTabsHelperFragment;
import com.selrifen.v5.libs.encryptedpreferences.EncryptedPreferences;

/**
 * The SDK screens' base: the context from onAttach, then in onCreate the encrypted preferences,
 * the Custom Tabs intent, initVariables() and loadData(), all before onCreateView.
 */
public abstract class BaseFragment extends Fragment {

    protected View mParent;
    protected Context mContext;
    protected EncryptedPreferences encryptedPreferences;
    protected CustomTabsIntent mCustomTabsIntent;

    /**
     * Used when no Custom Tabs browser can take the link: any activity that handles ACTION_VIEW
     * opens it. If none exists, the exception is only printed and nothing opens.
     */
    protected final CustomTabsActivityHelper.CustomTabsFallback mCustomTabsFallback =
            new CustomTabsActivityHelper.CustomTabsFallback() {
        @Override
        public void openUri(Activity activity, Uri uri) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    public abstract void initVariables();

    public abstract void loadData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before onCreate runs, which relies on it.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same password must be used wherever these preferences are read; with another
        // password, stored values come back as the defaults.
        encryptedPreferences = new EncryptedPreferences.Builder(mContext)
                .withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
        mCustomTabsIntent = new CustomTabsIntent.Builder()
                .enableUrlBarHiding()
                .setToolbarColor(ContextCompat.getColor(mContext, R.color.blue))
                .setShowTitle(false)
                .build();
        // initVariables comes first, so loadData can use whatever it sets up.
        initVariables();
        loadData();
    }

    protected int getActionBarSize() {
        TypedValue value = new TypedValue();
        // Resolves the theme's action bar height attribute and converts it to pixels; a theme
        // without it gives 0.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * The help menu on the screen's help button: each item opens its support channel, the links
     * in a Custom Tab (else the browser) and the phone in the dialer.
     */
    public void showHelp(boolean auth, int xmlRes) {
        final GamotaPreferencesHelper preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        // The menu is anchored on the help button inside mParent, so the view must already be
        // created.
        PopupMenu popupMenu = new PopupMenu(mContext, mParent.findViewById(R.id.com_gamota_btn_help));
        popupMenu.getMenuInflater().inflate(xmlRes, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.menu_support_messenger) {
                    CustomTabsHelperFragment.open(getActivity(), mCustomTabsIntent,
                            Uri.parse(preferenceHelper.getSupportMessenger()), mCustomTabsFallback);
                } else if (itemId == R.id.menu_support_calling) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + preferenceHelper.getSupportPhone())));
                } else if (itemId == R.id.menu_support_ticket) {
                    CustomTabsHelperFragment.open(getActivity(), mCustomTabsIntent,
                            Uri.parse(preferenceHelper.getSupportFbGroup()), mCustomTabsFallback);
                }
                // Every click is reported as handled, including items that none of the branches
                // match.
                return true;
            }
        });
        popupMenu.show();
    }
}
