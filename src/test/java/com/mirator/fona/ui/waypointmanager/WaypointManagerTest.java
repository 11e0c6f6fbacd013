/*
 * Tests of the waypoint manager list. @Before switches ProVersion on, reaches the map, adds the
 * waypoints "Hut" and "Spring" through WaypointModule, opens drawer item 5, and waits until the
 * list shows both. The tests delete all, delete one from the details, pick one as destination and
 * expect a TOUR_CALCULATE request at EngineStandIn, and rename one and share it. The delete tests
 * check the outcome by the number of files in mDir.
 */
package com.mirator.fona.ui.waypointmanager;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.waypoints.WaypointModule;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.locationentry.ClearableText;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.routecalculation.SelectRoutingProfileScreen;
import com.mirator.fona.ui.trackmanager.Tracks;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.UnitConvert;
import com.mirator.userapi.common.Waypoint;
import com.mirator.userapi.common.WaypointData;
import com.mirator.userapi.standin.EngineStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WaypointManagerTest {

    private MainActivity mMain;
    /**
     * The waypoints folder, whose file count shows what was deleted or written.
     */
    private File mDir;

    @Before
    public void twoWaypointsOnPro() throws Exception {
        EngineStandIn.setHasFeatureFile("ProVersion", true);
        mMain = Tracks.map();
        WaypointModule waypoints = FonaApplication.instance().getFonaModel().getWaypointModule();
        for (String name : new String[] {"Hut", "Spring"}) {
            // The longitude is 10.98 plus the name's length over 100, so Hut sits at 11.01 and
            // Spring at 11.04, both at 47.42; GeoPos takes Mercator values, hence the conversions.
            WaypointData data = new WaypointData(new GeoPos(UnitConvert.WGS84ToMercator_X(10.98 + name.length() / 100.0),
                    UnitConvert.WGS84ToMercator_Y(47.42)), 900);
            data.setName(name);
            waypoints.addWaypoint(new Waypoint(data));
        }
        mDir = new File(FonaApplication.instance().getFonaConfig().getWaypointsDir());
        // Drawer position 5 leads to the waypoint manager, which untilScreen confirms.
        Tracks.drawer(mMain, 5);
        Tracks.untilScreen(mMain, WaypointManagerScreen.class);
        ListView list = mMain.findViewById(R.id.waypoint_manager_waypoints_lv);
        // Both waypoints must be listed before any test starts.
        Tracks.until("the waypoints", () -> list.getCount() == 2);
    }

    @After
    public void noPro() {
        EngineStandIn.setHasFeatureFile("ProVersion", false);
    }

    @Test
    public void selectAllAndDelete() {
        // Toggling the selection before deleting makes the delete cover both waypoints, as the
        // empty folder afterwards shows.
        Tracks.menu(mMain, R.id.action_waypoint_toggle_selection);
        Tracks.menu(mMain, R.id.action_delete_waypoints);
        // Deleting asks for confirmation on an ErrorMessageScreen, whose positive button confirms.
        Tracks.untilScreen(mMain, ErrorMessageScreen.class);
        Tracks.click(mMain, R.id.positiveButton);
        Tracks.untilScreen(mMain, WaypointManagerScreen.class);
        // Waits on the folder, not only the screen, since the files may go after the list returns.
        Tracks.until("no files", () -> mDir.list().length == 0);
    }

    @Test
    public void detailsDeleteOne() {
        ListView list = mMain.findViewById(R.id.waypoint_manager_waypoints_lv);
        // The first row is used; the test only counts what remains, so the order of the two
        // waypoints does not matter.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Tracks.untilScreen(mMain, WaypointDetailsScreen.class);
        Tracks.menu(mMain, R.id.action_delete_waypoint);
        Tracks.untilScreen(mMain, ErrorMessageScreen.class);
        Tracks.click(mMain, R.id.positiveButton);
        Tracks.untilScreen(mMain, WaypointManagerScreen.class);
        // One file and one list row must remain.
        Tracks.until("one file", () -> mDir.list().length == 1);
        assertEquals(1, ((ListView) mMain.findViewById(R.id.waypoint_manager_waypoints_lv)).getCount());
    }

    @Test
    public void detailsPickAsDestinationCalculatesTheRoute() {
        ListView list = mMain.findViewById(R.id.waypoint_manager_waypoints_lv);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Tracks.untilScreen(mMain, WaypointDetailsScreen.class);
        Tracks.menu(mMain, R.id.action_select_waypoint);
        Tracks.untilScreen(mMain, SelectRoutingProfileScreen.class);
        // Choosing the pedestrian profile starts the route calculation; EngineStandIn keeps the
        // requests it receives, and the wait ends at the first TOUR_CALCULATE.
        Tracks.click(mMain, R.id.rb_routingprofile_pedestrian);
        Tracks.until("the route", () -> EngineStandIn.received().stream().anyMatch(r -> r.getMsgId() == InMsgID.TOUR_CALCULATE));
    }

    @Test
    public void detailsEditTheNameThenShareTheWaypoint() throws Exception {
        ListView list = mMain.findViewById(R.id.waypoint_manager_waypoints_lv);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Tracks.untilScreen(mMain, WaypointDetailsScreen.class);
        Tracks.menu(mMain, R.id.action_edit_waypoint);
        Tracks.untilScreen(mMain, WaypointEditScreen.class);
        ClearableText name = mMain.getScreen().getFragment().getView().findViewById(R.id.waypoint_manager_edit_waypoint_name_ed);
        name.setText("Cabin");
        Tracks.menu(mMain, R.id.action_edit_waypoint_confirmed);
        // Confirming returns to the details, whose name view must show the new name.
        Tracks.untilScreen(mMain, WaypointDetailsScreen.class);
        assertEquals("Cabin", ((TextView) mMain.findViewById(R.id.tv_waypoint_name)).getText().toString());
        String files = "";
        // Contents of all files are joined, since which file holds the waypoint is not assumed.
        for (File file : mDir.listFiles()) {
            files += new String(Files.readAllBytes(file.toPath()), "UTF-8");
        }
        assertTrue(files, files.contains("Cabin"));

        // Registers an app that accepts text/plain, so the share item's submenu lists "Mail".
        Tracks.sendApp("Mail", "text/plain");
        Tracks.pick(Tracks.tapInMenu(mMain, R.id.action_share_waypoint), "Mail");
        // Picking the app starts an ACTION_SEND intent whose text starts with the new name and a
        // line break.
        Intent send = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Cabin\n"));
    }
}
