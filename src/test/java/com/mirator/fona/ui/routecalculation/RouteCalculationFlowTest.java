package com.mirator.fona.ui.routecalculation;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.locationentry.LocationEntryMenuScreen;
import com.mirator.fona.ui.locationentry.coordinate.CoordinateEntryScreen;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.position.GpsGetPositionScreen;
import com.mirator.host.Host;
import com.mirator.host.HostLocationManager;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.standin.EngineStandIn;
import com.mirator.userapi.standin.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import android.content.Context;
import android.location.GpsStatus;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.unitednavigation.fona.R;

import static com.mirator.fona.ui.routecalculation.RouteSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RouteCalculationFlowTest {

    @After
    public void tearDown() {
        noPro();
    }

    /** To a typed destination from the map, with the profile question answered. */
    public static MainActivity routeTo(boolean pro, String... coordinates) throws Exception {
        MainActivity main = toMap(pro);
        Host.giveFix(47.42, 10.98);
        drawer(main, 1);
        routeFromEntry(main, coordinates);
        return main;
    }

    /** From the destination entry to a typed destination, with the profile question answered. */
    private static void routeFromEntry(MainActivity main, String... coordinates) {
        waitFor(main, LocationEntryMenuScreen.class);
        click(main, R.id.btn_destination_coordinates);
        waitFor(main, CoordinateEntryScreen.class);
        typeCoordinates(main, coordinates);
        menu(main, R.id.action_confirm_coordinates);
        waitFor(main, SelectRoutingProfileScreen.class);
        click(main, R.id.rb_routingprofile_pedestrian);
    }

    /** The GPS receiver reports its satellites about twice a second while it searches without a fix. */
    private static void searchSatellites(long millis) {
        HostLocationManager gps = Shadow.extract(Host.app().getSystemService(Context.LOCATION_SERVICE));
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            gps.sendGpsStatus(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            Host.idle();
            Host.sleep(500);
        }
    }

    public static List<InMsgID> sent() {
        List<InMsgID> ids = new ArrayList<>();
        for (Request r : EngineStandIn.received()) {
            ids.add(r.getMsgId());
        }
        return ids;
    }

    /** A route from the current position, then guidance started on it. */
    @Test
    public void calculatesRouteAndStartsGuidance() throws Exception {
        MainActivity main = routeTo(false, "N", "47", "16", "000", "E", "011", "24", "000");
        waitFor(main, RouteCalculatedScreen.class);
        Host.shot(main);
        assertTrue(sent().contains(InMsgID.TOUR_CREATE_ELEVATION_PROFILE));
        // The straight leg's true length: 35.9 km on the great circle from 47.42 N 10.98 E.
        assertEquals("35.9 km", ((TextView) main.findViewById(R.id.routecalculated_tv_distance_value)).getText().toString());
        // A tap on the Altitude tab shows the profile in place of the map; the Map tab brings the map back.
        TabWidget tabs = (TabWidget) find(main, android.R.id.tabs);
        tabs.getChildTabViewAt(1).performClick();
        Host.idle();
        assertTrue(find(main, R.id.routecalculated_ap_altitudeprofile).isShown());
        assertFalse(find(main, R.id.routecalculated_view_map).isShown());
        Host.shot(main);
        tabs.getChildTabViewAt(0).performClick();
        Host.idle();
        assertTrue(find(main, R.id.routecalculated_view_map).isShown());

        menu(main, R.id.action_start_guidance);
        Host.giveFix(47.42, 10.98);
        waitFor(main, MapScreen.class);
        Host.shot(main);
        List<InMsgID> sent = sent();
        // Recalculated from the position at the start, then guided.
        assertTrue(sent.lastIndexOf(InMsgID.TOUR_CALCULATE) > sent.indexOf(InMsgID.TOUR_CALCULATE));
        assertTrue(sent.indexOf(InMsgID.TOUR_START_GUIDANCE) > sent.lastIndexOf(InMsgID.TOUR_CALCULATE));
        assertTrue(FonaApplication.instance().getFonaModel().getTourModule().isActiveTour());
    }

    /** A route that fails: a destination off every installed map; the error offers the straight line. */
    @Test
    public void offersBearingWhenNoRouteIsFound() throws Exception {
        MainActivity main = routeTo(false, "N", "48", "12", "000", "E", "016", "22", "000");
        waitFor(main, ErrorMessageScreen.class);
        Host.shot(main);
        assertEquals(main.getString(R.string.routecalc_error_calculating_msg_invalid_z),
                ((android.widget.TextView) find(main, R.id.messageText)).getText().toString());
        click(main, R.id.positiveButton);
        Host.giveFix(47.42, 10.98);
        waitFor(main, MapScreen.class);
        List<InMsgID> sent = sent();
        assertTrue(sent.indexOf(InMsgID.TOUR_UPDATE_DESTINATION) > sent.indexOf(InMsgID.TOUR_CALCULATE));
        assertTrue(sent.contains(InMsgID.TOUR_START_GUIDANCE));
    }

    /** Job 4.1, failed and given up: Back on the error goes back to the destination entry, and the failed route is deleted in the engine. */
    @Test
    public void backOnTheErrorDeletesTheFailedRoute() throws Exception {
        MainActivity main = routeTo(false, "N", "48", "12", "000", "E", "016", "22", "000");
        waitFor(main, ErrorMessageScreen.class);
        main.onBackPressed();
        waitFor(main, LocationEntryMenuScreen.class);
        assertTrue(sent().contains(InMsgID.TOUR_DELETE));
    }

    /**
     * No fix yet: the wait for one is left with Back and begun again; the first wait's timeout,
     * 10 s after it began, does not end the second.
     */
    @Test
    public void aWaitForTheFixLeftWithBackDoesNotTimeOutTheNextOne() throws Exception {
        MainActivity main = toMap(false);
        drawer(main, 1);
        routeFromEntry(main, "N", "47", "16", "000", "E", "011", "24", "000");
        waitFor(main, GpsGetPositionScreen.class);
        searchSatellites(5000);
        main.onBackPressed();
        routeFromEntry(main, "N", "47", "16", "000", "E", "011", "24", "000");
        waitFor(main, GpsGetPositionScreen.class);
        searchSatellites(7000);
        assertTrue(Host.screenName(main), main.getScreen() instanceof GpsGetPositionScreen);
    }

    /** Alternative routes (pro): two more routes to the same destination, each shown with its length. */
    @Test
    public void calculatesAlternatives() throws Exception {
        MainActivity main = routeTo(true, "N", "47", "16", "000", "E", "011", "24", "000");
        waitFor(main, RouteCalculatedScreen.class);
        menu(main, R.id.action_calculate_alternatives);
        long end = System.currentTimeMillis() + 20000;
        while (Collections.frequency(sent(), InMsgID.TOUR_CALCULATE) < 3 || !(main.getScreen() instanceof RouteCalculatedScreen)) {
            assertTrue(Host.screenName(main), System.currentTimeMillis() < end);
            waitFor(main, RouteCalculatedScreen.class);
        }
        Host.idle();
        Host.shot(main);
        String first = ((TextView) main.findViewById(R.id.routecalculated_tv_altroute1_distance)).getText().toString();
        String second = ((TextView) main.findViewById(R.id.routecalculated_tv_altroute2_distance)).getText().toString();
        String third = ((TextView) main.findViewById(R.id.routecalculated_tv_altroute3_distance)).getText().toString();
        assertTrue(first + " " + second + " " + third, !first.equals(second) && !second.equals(third));
    }

    /** Another profile chosen for the route: it is kept and the route takes the bike's time. */
    @Test
    public void changesProfile() throws Exception {
        MainActivity main = routeTo(false, "N", "47", "16", "000", "E", "011", "24", "000");
        waitFor(main, RouteCalculatedScreen.class);
        String walking = ((TextView) main.findViewById(R.id.routecalculated_tv_duration_value)).getText().toString();
        menu(main, R.id.action_change_navigation_profiles);
        waitFor(main, SelectRoutingProfileScreen.class);
        click(main, R.id.rb_routingprofile_city_bike);
        Host.giveFix(47.42, 10.98);
        long end = System.currentTimeMillis() + 20000;
        while (Collections.frequency(sent(), InMsgID.TOUR_CALCULATE) < 2 || !(main.getScreen() instanceof RouteCalculatedScreen)) {
            assertTrue(Host.screenName(main), System.currentTimeMillis() < end);
            waitFor(main, RouteCalculatedScreen.class);
        }
        Host.idle();
        String cycling = ((TextView) main.findViewById(R.id.routecalculated_tv_duration_value)).getText().toString();
        assertTrue(walking + " / " + cycling, !walking.equals(cycling));
        assertEquals(com.mirator.fona.model.tour.RouteOptionsService.UserProfileType.CityBike,
                com.mirator.fona.model.preferences.RouteCalcPreferences.load().getActualProfileType());
    }
}
