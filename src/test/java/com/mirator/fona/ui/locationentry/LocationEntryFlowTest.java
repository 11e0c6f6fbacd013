/*
 * Adds a waypoint to the app's waypoint module, then chooses it as a person would through the
 * destination menu, waypoint list and waypoint details, and checks it is the last recent
 * destination. The test switches the ProVersion feature file on, and noPro switches it off after
 * each test.
 */
package com.mirator.fona.ui.locationentry;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestination;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestinationsPrefs;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.UnitConvert;
import com.mirator.userapi.common.Waypoint;
import com.mirator.userapi.common.WaypointData;
import com.mirator.userapi.standin.EngineStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocationEntryFlowTest {

    @After
    public void noPro() {
        EngineStandIn.setHasFeatureFile("ProVersion", false);
    }

    /** A saved waypoint, chosen in the waypoint list and its details, is the destination. */
    @Test
    public void savedWaypointIsTheDestination() throws Exception {
        EngineStandIn.setHasFeatureFile("ProVersion", true);
        final Person p = new Person(47.26862, 11.39332);
        // WaypointData takes Mercator coordinates, so longitude 11.40 and latitude 47.28 are
        // converted first.
        WaypointData data = new WaypointData(new GeoPos(UnitConvert.WGS84ToMercator_X(11.40), UnitConvert.WGS84ToMercator_Y(47.28)), 600);
        data.setName("Hungerburg");
        FonaApplication.instance().getFonaModel().getWaypointModule().addWaypoint(new Waypoint(data));
        // Drawer item 1 opens the destination menu, which waitFor confirms by its screen name.
        p.drawer(1);
        p.waitFor("LocationEntryMenuScreen");
        p.click(R.id.btn_destination_waypoints);
        p.waitFor("WaypointManagerScreen");
        p.pick(R.id.waypoint_manager_waypoints_lv, "Hungerburg");
        p.waitFor("WaypointDetailsScreen");
        p.menu(R.menu.waypoint_detail_overflow, R.id.action_select_waypoint);
        // Any screen class whose package contains .routecalculation. counts as having reached
        // route calculation.
        p.waitUntil("route calculation", () -> p.mMain.getScreen().getClass().getName().contains(".routecalculation."));
        List<RecentDestination> recent = RecentDestinationsPrefs.load().getRecentDestinations();
        // The newest destination is the last in the stored list.
        assertEquals("Hungerburg", recent.get(recent.size() - 1).getName());
    }
}
