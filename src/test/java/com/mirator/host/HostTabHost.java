package com.mirator.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The device's TabHost: Android's own tab code runs (the tab strip shows, a tap switches, one tab's
 * content shows at a time, the tab widget is the one setup() found, attached or not). Robolectric's
 * own shadows keep the tabs in lists of their own and take over addTab and the spec's setters.
 */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {

    /** The device's TabSpec: its indicator and content are Android's own. */
    @Implements(TabHost.TabSpec.class)
    public static class HostTabSpec {
    }
}
