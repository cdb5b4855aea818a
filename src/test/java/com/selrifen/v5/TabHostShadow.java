package com.selrifen.v5;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost shadow looks the TabWidget up through the activity, so it misses the
 * widget of a fragment's view that is not attached yet; a real TabHost holds its own.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {

    @Implementation
    @Override
    protected TabWidget getTabWidget() {
        // realView is the TabHost itself, so the tabs are found among its own children even before
        // it is attached to a window.
        return (TabWidget) realView.findViewById(android.R.id.tabs);
    }
}
