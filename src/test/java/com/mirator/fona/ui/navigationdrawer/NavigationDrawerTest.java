package com.mirator.fona.ui.navigationdrawer;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.mirator.fona.ui.locationentry.LocationEntryMenuScreen;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapFlowTest;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.proteaser.ProTeaserScreen;
import com.mirator.host.Host;

import org.junit.Test;
import static org.junit.Assert.assertTrue;
import org.robolectric.fakes.RoboMenuItem;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.unitednavigation.fona.R;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /** The person opens the drawer by its toggle and picks the item. */
    public static void open(MainActivity activity, int index, Class<?> screen) throws Exception {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        MapFlowTest.frames(activity, 500);
        ListView list = (ListView) activity.findViewById(R.id.navigation_drawer);
        Host.shot(activity);
        TextView title = (TextView) list.getChildAt(index).findViewById(R.id.navdrawer_title_tv);
        int background = ((ColorDrawable) list.getBackground()).getColor();
        assertTrue(Math.abs(Color.luminance(title.getCurrentTextColor()) - Color.luminance(background)) > 0.5f);
        list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index));
        MapFlowTest.frames(activity, 1000);
        MapFlowTest.waitFor(activity, screen);
    }

    /** A drawer item opens its flow, a pro item the pro teaser; Back returns to the map. */
    @Test
    public void drawerItemsOpenTheirFlows() throws Exception {
        MainActivity activity = MapFlowTest.toMap().get();
        // The map title and the drawer rows stand light on dark, like the action bar.
        assertTrue(Color.luminance(((TextView) activity.getActionBar().getCustomView()).getCurrentTextColor()) > 0.5f);
        open(activity, 1, LocationEntryMenuScreen.class);
        activity.onBackPressed();
        MapFlowTest.waitFor(activity, MapScreen.class);
        open(activity, 2, ProTeaserScreen.class);
        activity.onBackPressed();
        MapFlowTest.waitFor(activity, MapScreen.class);
    }
}
