/*
 * Seeds two recent destinations straight into the preferences: an address and a bare position. It
 * then opens the recent-destinations list from the drawer and checks that both rows show. The
 * delete action is first cancelled, which leaves both entries stored. It is then confirmed, which
 * must empty the stored list and the adapter alike. Stored state is read back through
 * RecentDestinationsPrefs.load() after each step, so the check covers the preferences as well as
 * the view.
 */
package com.mirator.fona.ui.locationentry.recentdestinations;

import android.widget.ListView;

import com.mirator.fona.ui.locationentry.Person;
import com.mirator.host.Host;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.UnitConvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecentDestinationsFlowTest {

    @Test
    public void recentDestinationsAreListedAndAllDeleted() throws Exception {
        Person p = new Person(47.26862, 11.39332);
        // GeoPos takes Mercator coordinates, so the WGS84 longitude and latitude are converted
        // first. X comes from the longitude and Y from the latitude.
        GeoPos pos = new GeoPos(UnitConvert.WGS84ToMercator_X(11.3940), UnitConvert.WGS84ToMercator_Y(47.2650));
        RecentDestinationsPrefs.addRecentDestination(new Address(pos, "AT", "6020", "Innsbruck", null, "Anichstraße", "7"), p.mMain);
        // The second entry is a bare position 500 Mercator units east of the first, on the same
        // latitude. This gives the list two distinct rows.
        RecentDestinationsPrefs.addRecentDestination(new GeoPos(pos.getLongitude() + 500, pos.getLatitude()), p.mMain);
        p.drawer(1);
        p.waitFor("LocationEntryMenuScreen");
        p.click(R.id.btn_destination_recent_destinations);
        p.waitFor("RecentDestinationsScreen");
        // Both seeded entries must be listed before any delete.
        assertEquals(2, ((ListView) p.view(R.id.recentDestinationsListView)).getAdapter().getCount());
        // The delete action empties the whole list, whichever entry is selected: its dialog says so.
        p.pick(R.id.recentDestinationsListView, "Anichstraße");
        p.menu(R.menu.recent_destinations_actionbar, R.id.action_delete);
        p.waitFor("DeleteRecentDestinationScreen");
        // Person.text collects the text of the dialog fragment's view. This confirms that the
        // dialog offers to delete all entries.
        assertTrue(Person.text(p.mMain.getScreen().getFragment().getView()).contains("Delete all destinations"));
        p.click(R.id.cancelButton);
        p.waitFor("RecentDestinationsScreen");
        // Cancel must leave the stored list untouched: both entries remain.
        assertEquals(2, RecentDestinationsPrefs.load().getRecentDestinations().size());
        // The test deletes again without picking a row. The action does not depend on the current
        // selection.
        p.menu(R.menu.recent_destinations_actionbar, R.id.action_delete);
        p.waitFor("DeleteRecentDestinationScreen");
        Host.shot(p.mMain);
        p.click(R.id.confirmButton);
        p.waitFor("RecentDestinationsScreen");
        // The test checks both the preferences and the adapter. An empty store alone would not
        // prove that the list view was refreshed.
        assertTrue(RecentDestinationsPrefs.load().getRecentDestinations().isEmpty());
        assertEquals(0, ((ListView) p.view(R.id.recentDestinationsListView)).getAdapter().getCount());
    }
}
