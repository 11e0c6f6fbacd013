/*
 * Tests of the route planner, opened through drawer row 3 on a pro map. The first test fills the
 * start and then the destination, each through the location entry menu and the coordinate screen.
 * It confirms the route, answers the profile question with walking, and checks the shown distance,
 * the number of TOUR_CALCULATE requests and the recent destinations. The second test checks that
 * the confirm item stays hidden while no end is set. Each step comes from RouteSteps, whose waits
 * fail with the name of the screen shown.
 */
package com.mirator.fona.ui.routeplanner;

import com.mirator.fona.ui.locationentry.LocationEntryMenuScreen;
import com.mirator.fona.ui.locationentry.coordinate.CoordinateEntryScreen;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestinationsPrefs;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.routecalculation.RouteCalculatedScreen;
import com.mirator.fona.ui.routecalculation.SelectRoutingProfileScreen;
import com.mirator.host.Host;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.standin.EngineStandIn;
import com.mirator.userapi.standin.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

import de.unitednavigation.fona.R;

import static com.mirator.fona.ui.routecalculation.RouteSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RoutePlannerFlowTest {

    @After
    public void tearDown() {
        // Undoes the pro feature that toMap(true) sets in both tests.
        noPro();
    }

    /** Start and end typed as coordinates, the route calculated, both ends kept as recent. */
    @Test
    public void plansFromAToB() throws Exception {
        MainActivity main = toMap(true);
        drawer(main, 3);
        waitFor(main, RoutePlannerScreen.class);
        click(main, R.id.startingPointText);
        waitFor(main, LocationEntryMenuScreen.class);
        click(main, R.id.btn_destination_coordinates);
        waitFor(main, CoordinateEntryScreen.class);
        typeCoordinates(main, "N", "47", "25", "200", "E", "010", "58", "800");
        menu(main, R.id.action_confirm_coordinates);
        waitFor(main, RoutePlannerScreen.class);
        click(main, R.id.destinationText);
        waitFor(main, LocationEntryMenuScreen.class);
        click(main, R.id.btn_destination_coordinates);
        waitFor(main, CoordinateEntryScreen.class);
        typeCoordinates(main, "N", "47", "16", "000", "E", "011", "24", "000");
        menu(main, R.id.action_confirm_coordinates);
        waitFor(main, RoutePlannerScreen.class);
        Host.shot(main);
        menu(main, R.id.action_confirm_route);
        waitFor(main, SelectRoutingProfileScreen.class);
        click(main, R.id.rb_routingprofile_pedestrian);
        waitFor(main, RouteCalculatedScreen.class);
        Host.shot(main);

        String distance = ((TextView) main.findViewById(R.id.routecalculated_tv_distance_value)).getText().toString();
        // Accepts digits with dots or commas followed by a space and km, such as 35.9 km; an empty
        // number or another unit fails.
        assertTrue(distance, distance.matches("[0-9.,]+ km"));
        int calculations = 0;
        for (Request r : EngineStandIn.received()) {
            calculations += r.getMsgId() == InMsgID.TOUR_CALCULATE ? 1 : 0;
        }
        // Exactly one calculation is expected: confirming the planner route and picking a profile
        // must not have sent a second one.
        assertEquals(1, calculations);
        // The start and the destination are each stored, which gives two entries.
        assertEquals(2, RecentDestinationsPrefs.load().getRecentDestinations().size());
    }

    /** The route can be confirmed only once both ends are known. */
    @Test
    public void needsBothEnds() throws Exception {
        MainActivity main = toMap(true);
        drawer(main, 3);
        waitFor(main, RoutePlannerScreen.class);
        // menuItem builds and prepares the menu afresh, so this reads the visibility the planner
        // sets while both ends are empty; the item must exist, because a null item would throw
        // here instead of failing the assertion.
        assertFalse(menuItem(main, R.id.action_confirm_route).isVisible());
    }
}
