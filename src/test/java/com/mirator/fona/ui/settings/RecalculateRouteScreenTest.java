package com.mirator.fona.ui.settings;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.ui.locationentry.LocationEntryMenuScreen;
import com.mirator.fona.ui.locationentry.coordinate.CoordinateEntryScreen;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.routecalculation.RouteCalculatedScreen;
import com.mirator.fona.ui.routecalculation.SelectRoutingProfileScreen;
import com.mirator.fona.ui.routeplanner.RoutePlannerScreen;
import com.mirator.host.Host;
import com.mirator.userapi.InMsgID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import de.unitednavigation.fona.R;

import static com.mirator.fona.ui.routecalculation.RouteSteps.click;
import static com.mirator.fona.ui.routecalculation.RouteSteps.drawer;
import static com.mirator.fona.ui.routecalculation.RouteSteps.menu;
import static com.mirator.fona.ui.routecalculation.RouteSteps.toMap;
import static com.mirator.fona.ui.routecalculation.RouteSteps.typeCoordinates;
import static com.mirator.fona.ui.routecalculation.RouteSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class RecalculateRouteScreenTest {

    /** Jobs 8.2 and 8.15: another routing profile chosen in Settings recalculates the active route. */
    @Test
    public void newProfileRecalculatesTheRouteAfterSettings() throws Exception {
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
        menu(main, R.id.action_confirm_route);
        waitFor(main, SelectRoutingProfileScreen.class);
        click(main, R.id.rb_routingprofile_pedestrian);
        waitFor(main, RouteCalculatedScreen.class);
        assertNotNull(FonaApplication.instance().getFonaModel().getTourModule().getActiveTour());
        int since = SettingsFlowTest.sentCount();

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        waitFor(main, SettingsScreen.class);
        SettingsFlowTest.tap(main, R.string.settings_route_profile_route_profile);
        waitFor(main, SelectRoutingProfileScreen.class);
        click(main, R.id.rb_routingprofile_city_bike);
        waitFor(main, SettingsScreen.class);
        assertEquals(RouteOptionsService.UserProfileType.CityBike, RouteCalcPreferences.load().getActualProfileType());
        main.onBackPressed();
        waitFor(main, RouteCalculatedScreen.class);
        Host.shot(main);
        assertEquals(1, SettingsFlowTest.sent(since, InMsgID.TOUR_CALCULATE).size());
    }
}
