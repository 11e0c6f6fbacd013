/*
 * Tests adding a waypoint at the current position from the map's options menu while the ProVersion
 * feature file is on in EngineStandIn, and check the file written to the waypoints folder. The
 * second test recreates the activity while the name is being typed and checks that the text
 * survives. @After switches the feature off again so later tests start without it.
 */
package com.mirator.fona.ui.waypointmanager;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.locationentry.ClearableText;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.trackmanager.Tracks;
import com.mirator.userapi.standin.EngineStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WaypointEditTest {

    @After
    public void noPro() {
        EngineStandIn.setHasFeatureFile("ProVersion", false);
    }

    @Test
    public void addTheCurrentPositionAsWaypointFromTheMap() throws Exception {
        // Set before Tracks.map, so it holds from the app's start.
        EngineStandIn.setHasFeatureFile("ProVersion", true);
        MainActivity main = Tracks.map();
        // tapInMenu builds and prepares the menu as the system does, so isVisible reflects
        // onPreparePanel; with Pro on, the item must be visible.
        assertTrue(Tracks.tapInMenu(main, R.id.action_add_waypoint).isVisible());
        Tracks.untilScreen(main, WaypointEditScreen.class);
        // The field is looked up in the view of the current screen's fragment.
        ClearableText name = main.getScreen().getFragment().getView().findViewById(R.id.waypoint_manager_edit_waypoint_name_ed);
        name.setText("Hut");
        Tracks.menu(main, R.id.action_edit_waypoint_confirmed);
        Tracks.untilScreen(main, MapScreen.class);

        File[] files = new File(FonaApplication.instance().getFonaConfig().getWaypointsDir()).listFiles();
        assertEquals(1, files.length);
        // Waypoint files end in .fwpt, and the name typed must appear in the content.
        assertTrue(files[0].getName().endsWith(".fwpt"));
        assertTrue(new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains("Hut"));
    }

    @Test
    public void aNewWaypointBeingNamedSurvivesTheActivityBeingRecreated() throws Exception {
        EngineStandIn.setHasFeatureFile("ProVersion", true);
        MainActivity main = Tracks.map();
        Tracks.tapInMenu(main, R.id.action_add_waypoint);
        Tracks.untilScreen(main, WaypointEditScreen.class);
        ClearableText name = main.getScreen().getFragment().getView().findViewById(R.id.waypoint_manager_edit_waypoint_name_ed);
        name.setText("Hut");

        // recreate runs the activity through saving and restoring its state; the old main and name
        // refer to the destroyed activity, so both are fetched again.
        main = Tracks.sMain.recreate().get();
        Tracks.untilScreen(main, WaypointEditScreen.class);
        name = main.getScreen().getFragment().getView().findViewById(R.id.waypoint_manager_edit_waypoint_name_ed);
        assertEquals("Hut", name.getText().toString());
        Tracks.menu(main, R.id.action_edit_waypoint_confirmed);
        Tracks.untilScreen(main, MapScreen.class);

        File[] files = new File(FonaApplication.instance().getFonaConfig().getWaypointsDir()).listFiles();
        assertEquals(1, files.length);
        assertTrue(new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains("Hut"));
    }
}
