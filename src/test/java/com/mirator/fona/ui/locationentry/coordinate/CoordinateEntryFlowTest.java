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
        final Person p = new Person(47.26862, 11.39332);
        p.drawer(1);
        p.waitFor("LocationEntryMenuScreen");
        p.click(R.id.btn_destination_coordinates);
        p.waitFor("CoordinateEntryScreen");
        p.click(R.id.btnClearCoords);
        p.menu(R.menu.destination_coordiantes_actionbar, R.id.action_confirm_coordinates);
        assertEquals(p.mMain.getString(R.string.coordiantes_invalid), ShadowToast.getTextOfLatestToast());
        p.menu(R.menu.destination_coordiantes_actionbar, R.id.action_location);
        p.waitFor("CoordinateEntryScreen");
        p.menu(R.menu.destination_coordiantes_actionbar, R.id.action_confirm_coordinates);
        p.waitUntil("route calculation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return p.mMain.getScreen().getClass().getName().contains(".routecalculation.");
            }
        });
        List<RecentDestination> recent = RecentDestinationsPrefs.load().getRecentDestinations();
        RecentDestination last = recent.get(recent.size() - 1);
        assertEquals(47.26862, UnitConvert.MercatorToWGS84_Y(last.getGeoPos().getLatitude()), 0.0001);
        assertEquals(11.39332, UnitConvert.MercatorToWGS84_X(last.getGeoPos().getLongitude()), 0.0001);
    }

    @Test
    public void currentLocationInDegreesMinutesSecondsIsTheDestination() throws Exception {
        final Person p = new Person(47.26862, 11.39332);
        PositionFormatHelper.storePositionFormat(Quantity.OutputFormat.WGS);
        p.drawer(1);
        p.waitFor("LocationEntryMenuScreen");
        p.click(R.id.btn_destination_coordinates);
        p.waitFor("CoordinateEntryScreen");
        p.menu(R.menu.destination_coordiantes_actionbar, R.id.action_location);
        p.waitFor("CoordinateEntryScreen");
        p.menu(R.menu.destination_coordiantes_actionbar, R.id.action_confirm_coordinates);
        p.waitUntil("route calculation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return p.mMain.getScreen().getClass().getName().contains(".routecalculation.");
            }
        });
        List<RecentDestination> recent = RecentDestinationsPrefs.load().getRecentDestinations();
        RecentDestination last = recent.get(recent.size() - 1);
        assertEquals(47.26862, UnitConvert.MercatorToWGS84_Y(last.getGeoPos().getLatitude()), 0.0001);
        assertEquals(11.39332, UnitConvert.MercatorToWGS84_X(last.getGeoPos().getLongitude()), 0.0001);
    }

    @Test
    public void southernAndWesternCoordinatesAreTheDestination() throws Exception {
        final Person p = new Person(47.26862, 11.39332);
        p.drawer(1);
        p.waitFor("LocationEntryMenuScreen");
        p.click(R.id.btn_destination_coordinates);
        p.waitFor("CoordinateEntryScreen");
        RouteSteps.typeCoordinates(p.mMain, "S", "34", "36", "000", "W", "058", "22", "800");
        p.menu(R.menu.destination_coordiantes_actionbar, R.id.action_confirm_coordinates);
        p.waitUntil("route calculation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return p.mMain.getScreen().getClass().getName().contains(".routecalculation.");
            }
        });
        List<RecentDestination> recent = RecentDestinationsPrefs.load().getRecentDestinations();
        RecentDestination last = recent.get(recent.size() - 1);
        assertEquals(-34.6, UnitConvert.MercatorToWGS84_Y(last.getGeoPos().getLatitude()), 0.0001);
        assertEquals(-58.38, UnitConvert.MercatorToWGS84_X(last.getGeoPos().getLongitude()), 0.0001);
    }
}
