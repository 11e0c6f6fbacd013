/*
 * Walks address entry as a person would. The test checks the preset country, then types the start
 * of a city, street and house number and picks a matching row each time; confirming leads to route
 * calculation and a stored recent destination. The second test picks a city outside the one map
 * that Person installs, Tirol, and follows the resulting dialog to My Maps.
 */
package com.mirator.fona.ui.locationentry.address;

import com.mirator.fona.ui.locationentry.Person;
import com.mirator.host.Host;

import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestination;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestinationsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddressEntryFlowTest {

    @Test
    public void addressIsEnteredCityStreetHouseNumberAndNavigated() throws Exception {
        final Person p = new Person(47.26862, 11.39332);
        p.drawer(1);
        p.waitFor("LocationEntryMenuScreen");
        Host.shot(p.mMain);
        p.click(R.id.btn_destination_address);
        p.waitFor("OverviewScreen");
        Host.shot(p.mMain);
        // The spinner's selected row shows the country preset for a fix in Innsbruck.
        assertEquals("Austria", Person.text(((android.widget.Spinner) p.view(R.id.spin_address_country)).getSelectedView().findViewById(R.id.tvCountryName)));
        p.click(R.id.tv_address_city);
        p.waitFor("EnterCityScreen");
        // pick waits until a row containing Innsbruck appears for the typed prefix, then taps it.
        p.type(R.id.cus_addressitem, "Inns");
        p.pick(R.id.lv_addressitem, "Innsbruck");
        p.waitFor("EnterStreetScreen");
        Host.shot(p.mMain);
        p.type(R.id.cus_addressitem, "Mar");
        p.pick(R.id.lv_addressitem, "Maria-Theresien-Straße");
        p.waitFor("EnterHouseNumberScreen");
        p.type(R.id.cus_addressitem, "1");
        // After typing 1, the list offers numbers such as 18, and the row containing 18 is picked.
        p.pick(R.id.lv_addressitem, "18");
        p.waitFor("OverviewScreen");
        Host.shot(p.mMain);
        p.menu(R.menu.destination_actionbar, R.id.action_select_destination);
        p.waitUntil("route calculation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return p.mMain.getScreen().getClass().getName().contains(".routecalculation.");
            }
        });
        // This test reads the first entry of the recent destinations.
        RecentDestination last = RecentDestinationsPrefs.load().getRecentDestinations().get(0);
        assertEquals("Maria-Theresien-Straße", last.getAddress().getStreet());
        assertEquals("18", last.getAddress().getHouseNumber());
        Host.shot(p.mMain);
    }

    @Test
    public void cityOutsideInstalledMapsLeadsToMyMaps() throws Exception {
        Person p = new Person(47.26862, 11.39332);
        p.drawer(1);
        p.waitFor("LocationEntryMenuScreen");
        p.click(R.id.btn_destination_address);
        p.waitFor("OverviewScreen");
        p.click(R.id.tv_address_city);
        p.waitFor("EnterCityScreen");
        p.type(R.id.cus_addressitem, "Salz");
        // Salzburg lies outside the installed Tirol map, so a dialog offering My Maps follows
        // instead of the street screen.
        p.pick(R.id.lv_addressitem, "Salzburg");
        p.waitFor("NoLocationDialogScreen");
        p.click(R.id.openMyMapsButton);
        p.waitFor("MyMapsScreen");
    }
}
