/*
 * Tests that changing route settings during active guidance, whether of a calculated route or of a
 * recorded track turned into a route, leaves the guidance in the right state once the map is back.
 * Each test first marks the drawer as learned, then reaches the map with RouteSteps.toMap, and
 * gives a position fix before starting guidance. The settings steps borrow the waiting, tapping
 * and engine-request helpers of SettingsFlowTest. guideTrackAsRoute is the shared path from a
 * recorded track to active guidance, and it returns the handle that later lookups in the tour
 * need.
 */
package com.mirator.fona.ui.settings;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.ui.locationentry.LocationEntryMenuScreen;
import com.mirator.fona.ui.locationentry.coordinate.CoordinateEntryScreen;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.routecalculation.RouteCalculatedScreen;
import com.mirator.fona.ui.routecalculation.SelectRoutingProfileScreen;
import com.mirator.fona.ui.trackmanager.SelectConvertTrackScreen;
import com.mirator.fona.ui.trackmanager.SelectTrackStartScreen;
import com.mirator.fona.ui.trackmanager.TrackFileData;
import com.mirator.fona.ui.trackmanager.TrackDetailsScreen;
import com.mirator.fona.ui.trackmanager.Tracks;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecalculateRouteScreenTest {

    /** A later fix (the location manager passes one fix a second on). */
    private static void walkTo(double latitude) {
        // Advancing the main looper's clock by two seconds moves the new fix past the one-a-second
        // limit. Nothing is idled after the fix, so callers wait for its effects themselves,
        // unlike SettingsFlowTest.walkTo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only the latitude varies between fixes; the longitude stays at 10.98.
        Host.giveFix(latitude, 10.98);
    }

    /** Another routing profile chosen in Settings recalculates the active route. */
    @Test
    public void newProfileRecalculatesTheRouteAfterSettings() throws Exception {
        // The person has used the drawer before, so it does not open by itself.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("navigation_drawer_learned", true).commit();
        MainActivity main = toMap(false);
        // The position fix comes before the destination is entered, and the same latitude is given
        // again once guidance is started.
        walkTo(47.420);
        drawer(main, 1);
        waitFor(main, LocationEntryMenuScreen.class);
        click(main, R.id.btn_destination_coordinates);
        waitFor(main, CoordinateEntryScreen.class);
        typeCoordinates(main, "N", "47", "26", "000", "E", "010", "58", "800");
        menu(main, R.id.action_confirm_coordinates);
        waitFor(main, SelectRoutingProfileScreen.class);
        // Pedestrian is chosen here so that picking city bike later in settings is a real change
        // of profile.
        click(main, R.id.rb_routingprofile_pedestrian);
        waitFor(main, RouteCalculatedScreen.class);
        menu(main, R.id.action_start_guidance);
        walkTo(47.420);
        SettingsFlowTest.await("guidance started", () -> FonaApplication.instance().getFonaModel().getTourModule().isActiveTour());
        // The count is taken only after guidance is confirmed active, so the later check sees just
        // the requests caused by the settings change.
        int since = SettingsFlowTest.sentCount();

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        SettingsFlowTest.waitFor(main, SettingsScreen.class);
        SettingsFlowTest.tap(main, R.string.settings_route_profile_route_profile);
        waitFor(main, SelectRoutingProfileScreen.class);
        click(main, R.id.rb_routingprofile_city_bike);
        SettingsFlowTest.waitFor(main, SettingsScreen.class);
        // The new profile is stored as soon as it is selected, before settings are left.
        assertEquals(RouteOptionsService.UserProfileType.CityBike, RouteCalcPreferences.load().getActualProfileType());
        main.onBackPressed();
        waitFor(main, MapScreen.class);
        Host.shot(main);
        // Exactly one TOUR_CALCULATE request must arrive after the snapshot: the profile change
        // recalculates the route once, neither zero times nor twice.
        assertEquals(1, SettingsFlowTest.sent(since, InMsgID.TOUR_CALCULATE).size());
    }

    /** A recorded track guided directly, converted to a route (reversed first if asked): the destination handle of the track. */
    private static int guideTrackAsRoute(MainActivity main, boolean reversed) throws Exception {
        Tracks.openTheRecordedTrack(main);
        // The track data is taken from the details screen before any reversal, and its destination
        // handle is what the caller looks up in the active tour.
        TrackFileData track = ((TrackDetailsScreen) main.getScreen()).getTrackFileData();
        if (reversed) {
            Tracks.menu(main, R.id.action_reverse_track);
            // Reversing keeps the details screen open, so the calculate action that follows is
            // taken from the same screen.
            Tracks.untilScreen(main, TrackDetailsScreen.class);
        }
        Tracks.menu(main, R.id.action_calculate_start_track);
        Tracks.untilScreen(main, SelectTrackStartScreen.class);
        // The direct start option leads to the convert choice, and converting to a route returns
        // to the map.
        Tracks.click(main, R.id.select_track_start_option_direct_rb);
        Tracks.untilScreen(main, SelectConvertTrackScreen.class);
        Tracks.click(main, R.id.select_convert_track_option_convert_to_route_rb);
        Tracks.untilScreen(main, MapScreen.class);
        // The method only returns after the tour module reports an active tour, so callers can
        // read it at once.
        SettingsFlowTest.await("guidance started", () -> FonaApplication.instance().getFonaModel().getTourModule().isActiveTour());
        return track.getDestinationHandle();
    }

    /** Bearing chosen in Settings while a track is guided as a route: the map comes back. */
    @Test
    public void bearingChosenWhileATrackIsGuidedAsARoute() throws Exception {
        // The recorded track has three points, each given as a triple after its name.
        Tracks.gpx(FonaApplication.instance().getFonaConfig().getRecordedTracksDir(), "Lake path",
                47.430, 10.990, 900, 47.440, 11.000, 920, 47.450, 11.020, 910);
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("navigation_drawer_learned", true).commit();
        MainActivity main = toMap(false);
        walkTo(47.420);
        // The handle is not needed here; the test only checks that the map comes back after
        // bearing is chosen.
        guideTrackAsRoute(main, false);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        SettingsFlowTest.waitFor(main, SettingsScreen.class);
        SettingsFlowTest.tap(main, R.string.settings_route_profile_route_profile);
        waitFor(main, SelectRoutingProfileScreen.class);
        click(main, R.id.rb_routingprofile_bearing);
        SettingsFlowTest.waitFor(main, SettingsScreen.class);
        main.onBackPressed();
        waitFor(main, MapScreen.class);
        Host.shot(main);
    }

    /** Settings left unchanged while a reversed track is guided as a route: the track stays reversed. */
    @Test
    public void reversedTrackStaysReversedAfterSettings() throws Exception {
        Tracks.gpx(FonaApplication.instance().getFonaConfig().getRecordedTracksDir(), "River path",
                47.430, 10.990, 900, 47.440, 11.000, 920, 47.450, 11.020, 910);
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("navigation_drawer_learned", true).commit();
        MainActivity main = toMap(false);
        walkTo(47.420);
        int handle = guideTrackAsRoute(main, true);
        TourSession tour = FonaApplication.instance().getFonaModel().getTourModule().getActiveTour();
        // Reversal is asserted before settings are opened, so the check after leaving them tests
        // only that the setting is kept.
        assertTrue(tour.getDestination(handle).getTrackRoutingOptions().isReverseTrack());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        SettingsFlowTest.waitFor(main, SettingsScreen.class);
        // Settings are left without touching any row.
        main.onBackPressed();
        waitFor(main, MapScreen.class);
        assertTrue(tour.getDestination(handle).getTrackRoutingOptions().isReverseTrack());
    }
}
