/*
 * Sets home through address entry and uses take-me-home from the map overflow menu. The first test
 * sets home from the destination menu and expects it stored in HomePrefs, then returns to the map
 * to start a route there. The second starts with no home, so take-me-home asks for an address
 * first and then goes straight to route calculation.
 */
package com.mirator.fona.ui.locationentry.home;

import com.mirator.fona.ui.locationentry.Person;
import com.mirator.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    @Test
    public void homeIsSetThroughAddressEntryAndTakesMeHome() throws Exception {
        final Person p = new Person(47.26862, 11.39332);
        p.drawer(1);
        p.waitFor("LocationEntryMenuScreen");
        p.click(R.id.btn_destination_home);
        p.waitFor("OverviewScreen");
        // enterAddress types each prefix and picks the full name: Kitz for Kitzbühel, Hinter for
        // Hinterstadt, then house number 20.
        p.enterAddress("Kitz", "Kitzbühel", "Hinter", "Hinterstadt", "20");
        p.menu(R.menu.destination_actionbar, R.id.action_select_destination);
        // Setting home from the menu returns to the destination menu rather than starting a route.
        p.waitFor("LocationEntryMenuScreen");
        assertEquals("Hinterstadt", HomePrefs.load().getAddress().getStreet());
        // Drawer item 0 leads back to the map.
        p.drawer(0);
        p.waitFor("MapScreen");
        p.menu(R.menu.map_overflow, R.id.action_take_me_home);
        p.waitUntil("route calculation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return p.mMain.getScreen().getClass().getName().contains(".routecalculation.");
            }
        });
        Host.shot(p.mMain);
    }

    @Test
    public void takeMeHomeWithoutHomeAsksForItAndTakesMeThere() throws Exception {
        final Person p = new Person(47.26862, 11.39332);
        // With no home stored, take-me-home opens the address overview instead of routing.
        p.menu(R.menu.map_overflow, R.id.action_take_me_home);
        p.waitFor("OverviewScreen");
        p.enterAddress("Kitz", "Kitzbühel", "Hinter", "Hinterstadt", "20");
        p.menu(R.menu.destination_actionbar, R.id.action_select_destination);
        p.waitUntil("route calculation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return p.mMain.getScreen().getClass().getName().contains(".routecalculation.");
            }
        });
        // The address entered on this path is stored as home as well.
        assertEquals("Hinterstadt", HomePrefs.load().getAddress().getStreet());
    }
}
