/*
 * Opens coordinate entry from the destination menu and confirms coordinates in three ways: a
 * cleared entry is refused and the current location is used instead, the current location is used
 * in degrees-minutes-seconds format, and typed southern and western coordinates are used.
 * confirmedDestinationIs converts the last recent destination back from Mercator and compares it
 * with the expected degrees.
 */
package com.mirator.fona.ui.locationentry.coordinate;

import com.mirator.fona.ui.locationentry.Person;
import com.mirator.fona.ui.locationentry.coordinate.positionformat.PositionFormatHelper;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestination;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestinationsPrefs;
import com.mirator.fona.ui.routecalculation.RouteSteps;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.UnitConvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CoordinateEntryFlowTest {

    @Test
    public void clearedCoordinatesAreRefusedAndCurrentLocationIsTheDestination() throws Exception {
        final Person p = openCoordinateEntry();
        // After clearing, confirming shows the coordiantes_invalid toast and leaves the screen in
        // place.
        p.click(R.id.btnClearCoords);
        p.menu(R.menu.destination_coordiantes_actionbar, R.id.action_confirm_coordinates);
        assertEquals(p.mMain.getString(R.string.coordiantes_invalid), ShadowToast.getTextOfLatestToast());
        // The location action fills in the current fix. waitFor then requires the screen to be
        // resumed before confirming.
        p.menu(R.menu.destination_coordiantes_actionbar, R.id.action_location);
        p.waitFor("CoordinateEntryScreen");
        confirmedDestinationIs(p, 47.26862, 11.39332);
    }

    @Test
    public void currentLocationInDegreesMinutesSecondsIsTheDestination() throws Exception {
        // The format is stored before the screen opens, so the entry shows the location in that
        // format.
        PositionFormatHelper.storePositionFormat(Quantity.OutputFormat.WGS);
        final Person p = openCoordinateEntry();
        p.menu(R.menu.destination_coordiantes_actionbar, R.id.action_location);
        p.waitFor("CoordinateEntryScreen");
        confirmedDestinationIs(p, 47.26862, 11.39332);
    }

    @Test
    public void southernAndWesternCoordinatesAreTheDestination() throws Exception {
        final Person p = openCoordinateEntry();
        // The fields give degrees, minutes and thousandths of a minute. S 34° 36.000' becomes 34 +
        // 36/60 = 34.6, and W 58° 22.800' becomes 58 + 22.8/60 = 58.38; S and W make both values
        // negative.
        RouteSteps.typeCoordinates(p.mMain, "S", "34", "36", "000", "W", "058", "22", "800");
        confirmedDestinationIs(p, -34.6, -58.38);
    }

    private static Person openCoordinateEntry() throws Exception {
        Person p = new Person(47.26862, 11.39332);
        p.drawer(1);
        p.waitFor("LocationEntryMenuScreen");
        p.click(R.id.btn_destination_coordinates);
        p.waitFor("CoordinateEntryScreen");
        return p;
    }

    /** Confirms the coordinates shown; route calculation starts with them as the last recent destination. */
    private static void confirmedDestinationIs(final Person p, double lat, double lon) throws Exception {
        p.menu(R.menu.destination_coordiantes_actionbar, R.id.action_confirm_coordinates);
        p.waitUntil("route calculation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return p.mMain.getScreen().getClass().getName().contains(".routecalculation.");
            }
        });
        List<RecentDestination> recent = RecentDestinationsPrefs.load().getRecentDestinations();
        RecentDestination last = recent.get(recent.size() - 1);
        // The stored position is in Mercator, so it is converted back to degrees and compared
        // within 0.0001.
        assertEquals(lat, UnitConvert.MercatorToWGS84_Y(last.getGeoPos().getLatitude()), 0.0001);
        assertEquals(lon, UnitConvert.MercatorToWGS84_X(last.getGeoPos().getLongitude()), 0.0001);
    }
}
