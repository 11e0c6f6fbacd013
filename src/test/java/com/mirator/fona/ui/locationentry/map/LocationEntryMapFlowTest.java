/*
 * Picks a destination on the drawn map and checks that merely showing or resuming the map picks
 * none. openDrawnMap opens map entry through the destination menu and waits until the map bitmap
 * is drawn. The first test taps the map's centre, waits for an Innsbruck address, confirms, and
 * compares the last recent destination with the fix within 0.01 degrees. The second pauses and
 * resumes the activity and expects the shown text unchanged and no destination set.
 */
package com.mirator.fona.ui.locationentry.map;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.mirator.fona.ui.locationentry.Person;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestination;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestinationsPrefs;
import com.mirator.fona.ui.map.MapView;
import com.mirator.host.Host;
import com.mirator.userapi.common.UnitConvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LocationEntryMapFlowTest {

    /** A tap on the drawn map shows the address there; "Go" takes it to route calculation. */
    @Test
    public void pointPickedOnTheMapIsTheDestination() throws Exception {
        final Person p = new Person(47.2660, 11.3940);
        final MapView map = openDrawnMap(p);
        // The map opens at the fix, so a tap at the view's centre lands near it, which allows the
        // loose 0.01 tolerance below.
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms apart at the same point make a tap, not a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        final TextView place = (TextView) p.view(R.id.destination_tv_geopos);
        // The tapped point resolves to an address in Innsbruck.
        p.waitUntil("the address", () -> place.getText().toString().contains("Innsbruck"));
        Host.shot(p.mMain);
        p.menu(R.menu.destination_map_actionbar, R.id.action_select_destination);
        p.waitUntil("route calculation", () -> p.mMain.getScreen().getClass().getName().contains(".routecalculation."));
        List<RecentDestination> recent = RecentDestinationsPrefs.load().getRecentDestinations();
        RecentDestination last = recent.get(recent.size() - 1);
        assertEquals(47.2660, UnitConvert.MercatorToWGS84_Y(last.getGeoPos().getLatitude()), 0.01);
        assertEquals(11.3940, UnitConvert.MercatorToWGS84_X(last.getGeoPos().getLongitude()), 0.01);
    }

    /** Without a tap, the position the map opens at is no destination, also after the screen was off and on. */
    @Test
    public void resumedMapSetsNoDestinationByItself() throws Exception {
        final Person p = new Person(47.2660, 11.3940);
        openDrawnMap(p);
        final TextView place = (TextView) p.view(R.id.destination_tv_geopos);
        String before = place.getText().toString();
        // Pausing and resuming stands for the screen going off and on.
        p.mController.pause().resume();
        Host.idle();
        Host.sleep(1000);
        Host.idle();
        // Without a tap, the text stays as it was and the screen reports no destination.
        assertEquals(before, place.getText().toString());
        assertFalse(((LocationEntryMapScreen) p.mMain.getScreen()).isDestinationSet());
    }

    /** Opens the map entry from the drawer's destination menu and waits until the map is drawn. */
    private static MapView openDrawnMap(Person p) throws Exception {
        p.drawer(1);
        p.waitFor("LocationEntryMenuScreen");
        p.click(R.id.btn_destination_pick_from_map);
        p.waitFor("LocationEntryMapScreen");
        final MapView map = (MapView) p.view(R.id.destination_view_map);
        // Waits until the bitmap exists and its pixel at (5,5) has the expected colour, so a tap
        // lands on a drawn map.
        p.waitUntil("the map drawn", () -> map.getMapBitmap() != null && map.getMapBitmap().getPixel(5, 5) == 0xFFD6E7C6); // the stand-in's land
        return map;
    }
}
