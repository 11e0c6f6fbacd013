/*
 * Robolectric tests of the trip computer screen. openTripComputer launches the app, passes the
 * campaign screen, gives two fixes 0.01° of latitude apart along 11° E, and opens the screen from
 * the map's overflow menu. The tests read slot views as "header=value" strings through slot, and
 * check altitude, position, the reset, and choosing travelled distance for the first slot, which
 * is also stored in TripComputerPreferences. mMain is set only in openTripComputer, so each test
 * calls it first.
 */
package com.mirator.fona.ui.tripcomputer;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirator.fona.prefs.TripComputerPreferences;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.host.Host;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripComputerFlowTest {

    /**
     * The main activity reached by openTripComputer; the helpers below read it.
     */
    private MainActivity mMain;

    /** Reaches the map, walks about 1.1 km north along 11° E and opens the trip computer from the overflow menu. */
    private void openTripComputer() throws Exception {
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        mMain = Host.follow(MainActivity.class, 60000).get();
        waitFor("CampaignScreen");
        mMain.findViewById(R.id.btn_campaign_forward).performClick();
        waitFor("MapScreen");
        // From 47.420 to 47.430 is 0.01° of latitude, about 1.11 km at 111 km per degree; this is
        // the distance slotShowsTheChosenValue expects as 1.1.
        Host.giveFix(47.420, 11.0);
        walkTo(47.430);
        menu(R.menu.map_overflow, R.id.action_tripcomputer);
        waitFor("TripComputerScreen");
    }

    /** A later fix, north of the start (the location manager passes one fix a second on). */
    private void walkTo(double latitude) {
        // Advancing the looper 2 s keeps the next fix past the one-per-second rate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.giveFix(latitude, 11.0);
    }

    /**
     * Inflates the real menu resource into a RoboMenu and passes the found item to
     * onOptionsItemSelected, so the item carries the resource's attributes.
     */
    private void menu(int menuRes, int itemId) {
        Menu menu = new RoboMenu(mMain);
        mMain.getMenuInflater().inflate(menuRes, menu);
        mMain.onOptionsItemSelected(menu.findItem(itemId));
        Host.idle();
    }

    /**
     * Matches by the end of the screen name, so "MapScreen" matches a longer name ending so; after
     * 10 s the assertion fails and names the screen shown.
     */
    private void waitFor(String screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!Host.screenName(mMain).endsWith(screen)) {
            assertTrue("no " + screen + ", but " + Host.screenName(mMain), System.currentTimeMillis() < end);
            Host.idle();
            Thread.sleep(50);
        }
    }

    private String slot(int id) throws InterruptedException {
        // Forty rounds of idling and 25 ms sleeps, about one second, give the slot time to update;
        // no condition is checked before reading.
        for (int i = 0; i < 40; i++) {
            Host.idle();
            Thread.sleep(25);
        }
        View slot = mMain.findViewById(id);
        TextView value = (TextView) slot.findViewById(R.id.routeinfo_value_tv);
        // Yields e.g. "Altitude=300", with the value trimmed of surrounding whitespace.
        return ((TextView) slot.findViewById(R.id.routeinfo_header_tv)).getText() + "=" + value.getText().toString().trim();
    }

    @Test
    public void tripComputerShowsValuesAndResetZeroesThem() throws Exception {
        openTripComputer();
        assertEquals("Altitude=300", slot(R.id.tripcomputer_valuetwo_rivv));
        assertEquals("Max. altitude=300", slot(R.id.tripcomputer_valuesix_rivv));
        View position = mMain.findViewById(R.id.tripcomputer_valuethree_rivv).findViewById(R.id.routeinfo_valuetext_tv);
        // 47.430° is 47° plus 0.43 × 60 = 25.8 minutes, giving "N 47° 25.800'", and 11.0° gives "E
        // 11° 0.000'", so the slot shows the last fix.
        assertEquals("N 47° 25.800'\nE 11° 0.000'", ((TextView) position).getText().toString());
        menu(R.menu.tripcomputer_overflow, R.id.action_reset_tripcomputer);
        // After the reset, altitude and maximum altitude both show "-".
        assertEquals("Altitude=-", slot(R.id.tripcomputer_valuetwo_rivv));
        assertEquals("Max. altitude=-", slot(R.id.tripcomputer_valuesix_rivv));
    }

    @Test
    public void slotShowsTheChosenValue() throws Exception {
        openTripComputer();
        mMain.findViewById(R.id.tripcomputer_valueone_rivv).performClick();
        waitFor("RouteInfoSelectionScreen");
        ListView list = (ListView) mMain.findViewById(R.id.routeinfoselection_list_lv);
        int travelled = 0;
        // The adapter's items are map entries keyed by value name; the loop finds the position of
        // TravelledDistance.
        while (!"TravelledDistance".equals(((Map.Entry<?, ?>) list.getAdapter().getItem(travelled)).getKey())) {
            travelled++;
        }
        list.performItemClick(list.getChildAt(travelled), travelled, travelled);
        waitFor("TripComputerScreen");
        assertEquals("Distance=1.1", slot(R.id.tripcomputer_valueone_rivv));
        // The choice is kept under the slot key tripcomputer_valueone, not just shown.
        assertEquals("TravelledDistance", TripComputerPreferences.load().getConfig("tripcomputer_valueone").getKey());
    }
}
