package com.mirator.fona.ui.util;

import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import de.unitednavigation.fona.R;

/**
 * Gives the tabs of a TabHost the app's indicator look.
 */
public class TabModifier {

    /**
     * Sets the app's indicator background on every tab present. Tabs added later need another
     * call; calling it again on styled tabs changes nothing.
     */
    public static void setFonaIndicators(TabHost tabHost) {
        TabWidget tabWidget = tabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            View tab = tabWidget.getChildTabViewAt(i);
            if (tab != null) {
                tab.setBackgroundResource(R.drawable.tab_indicator_fona);
            }
        }
    }
}
