/*
 * Checks the support tab of the account screen. Its buttons and its help popup start either a view
 * intent for a link or a dial intent for the support phone, and a link opens as a custom tab when
 * a browser offers the custom tabs service. Started intents are read from the application's shadow
 * through next, which removes each one as it is read.
 */
package com.selrifen.v5.ui.fragment;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.MenuItem;

import com.selrifen.v5.R;
import com.selrifen.v5.SdkTestBase;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SupportFragmentTest extends SdkTestBase {

    private BaseActivity openSupport() {
        // tabHostCurentItem 2 opens the support tab.
        return startScreen(new Intent(context, BaseActivity.class).putExtra("fragment", "UserAbout")
                .putExtra("tabHostCurentItem", 2).putExtra("packageID", "")).get();
    }

    private static Intent next(BaseActivity activity) {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachChannelOpensItsLinkOrTheDialer() {
        BaseActivity activity = openSupport();
        activity.findViewById(R.id.com_gamota_button_messenger).performClick();
        assertEquals(Intent.ACTION_VIEW, next(activity).getAction());
        activity.findViewById(R.id.com_gamota_layout_calling).performClick();
        Intent dial = next(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial data is the tel: scheme followed by the phone string resource.
        assertEquals("tel:" + activity.getString(R.string.com_gamota_support_phone), dial.getDataString());
        activity.findViewById(R.id.com_gamota_button_ticket).performClick();
        assertEquals(activity.getString(R.string.com_gamota_support_fb_group), next(activity).getDataString());
    }

    @Test
    public void aBrowserWithCustomTabsGetsTheLinkAsACustomTab() {
        // A ResolveInfo with service info makes the package manager report a browser that answers
        // the custom tabs service action.
        ResolveInfo browser = new ResolveInfo();
        browser.serviceInfo = new ServiceInfo();
        browser.serviceInfo.packageName = "com.example.browser";
        browser.serviceInfo.name = "CustomTabsService";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.support.customtabs.action.CustomTabsService"), browser);
        BaseActivity activity = openSupport();
        activity.findViewById(R.id.com_gamota_button_messenger).performClick();
        Intent opened = next(activity);
        assertEquals(activity.getString(R.string.com_gamota_support_messenger), opened.getDataString());
        // The toolbar colour extra is a custom tabs extra, so its presence shows the link was
        // built as a custom tab rather than a plain view.
        assertTrue(opened.hasExtra("android.support.customtabs.extra.TOOLBAR_COLOR"));
    }

    @Test
    public void theHelpMenuOffersTheThreeChannels() {
        BaseActivity activity = openSupport();
        activity.findViewById(R.id.com_gamota_btn_help).performClick();
        // The menu listener is taken from the shadow and called directly with the item, as a real
        // menu tap would.
        ShadowPopupMenu help = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // The popup holds three items, and two of them, calling and ticket, are tried below.
        assertEquals(3, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        MenuItem calling = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_support_calling);
        help.getOnMenuItemClickListener().onMenuItemClick(calling);
        assertEquals(Intent.ACTION_DIAL, next(activity).getAction());
        MenuItem ticket = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_support_ticket);
        help.getOnMenuItemClickListener().onMenuItemClick(ticket);
        assertEquals(activity.getString(R.string.com_gamota_support_fb_group), next(activity).getDataString());
    }
}
