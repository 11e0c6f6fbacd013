package com.mirator.fona.ui.settings;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.ui.locationentry.LocationEntryMenuScreen;
import com.mirator.fona.ui.locationentry.coordinate.CoordinateEntryScreen;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.routecalculation.RouteCalculatedScreen;
import com.mirator.fona.ui.routecalculation.SelectRoutingProfileScreen;
import com.mirator.host.Host;
import com.mirator.userapi.InMsgID;

import android.os.Looper;
import android.preference.PreferenceManager;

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
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecalculateRouteScreenTest {

    /** A later fix (the location manager passes one fix a second on). */
    private static void walkTo(double latitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.giveFix(latitude, 10.98);
    }

    /** Another routing profile chosen in Settings recalculates the active route. */
    @Test
    public void newProfileRecalculatesTheRouteAfterSettings() throws Exception {
        // The person has used the drawer before, so it does not open by itself.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("navigation_drawer_learned", true).commit();
        MainActivity main = toMap(false);
        walkTo(47.420);
        drawer(main, 1);
        waitFor(main, LocationEntryMenuScreen.class);
        click(main, R.id.btn_destination_coordinates);
        waitFor(main, CoordinateEntryScreen.class);
        typeCoordinates(main, "N", "47", "26", "000", "E", "010", "58", "800");
        menu(main, R.id.action_confirm_coordinates);
        waitFor(main, SelectRoutingProfileScreen.class);
        click(main, R.id.rb_routingprofile_pedestrian);
        waitFor(main, RouteCalculatedScreen.class);
        menu(main, R.id.action_start_guidance);
        walkTo(47.420);
        SettingsFlowTest.await("guidance started", () -> FonaApplication.instance().getFonaModel().getTourModule().isActiveTour());
        int since = SettingsFlowTest.sentCount();

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        SettingsFlowTest.waitFor(main, SettingsScreen.class);
        SettingsFlowTest.tap(main, R.string.settings_route_profile_route_profile);
        waitFor(main, SelectRoutingProfileScreen.class);
        click(main, R.id.rb_routingprofile_city_bike);
        SettingsFlowTest.waitFor(main, SettingsScreen.class);
        assertEquals(RouteOptionsService.UserProfileType.CityBike, RouteCalcPreferences.load().getActualProfileType());
        main.onBackPressed();
        waitFor(main, MapScreen.class);
        Host.shot(main);
        assertEquals(1, SettingsFlowTest.sent(since, InMsgID.TOUR_CALCULATE).size());
    }
}
