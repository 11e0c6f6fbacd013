package com.mirator.host;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The device's TabHost: its tab widget is the child TabHost.setup() found, also while the host is
 * not (or no longer) in the activity's window, where Robolectric's own shadow looks for it.
 */
@Implements(TabHost.class)
public class HostTabHost extends ShadowTabHost {

    @RealObject
    private TabHost mRealTabHost;

    @Implementation
    @Override
    protected TabWidget getTabWidget() {
        return (TabWidget) mRealTabHost.findViewById(android.R.id.tabs);
    }
}
