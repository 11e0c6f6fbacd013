/*
 * Walks from the drawer through online search to a route calculation. The test types a query,
 * waits for results and opens the selected hit on the map. It comes back with Back, picks a row
 * and confirms the route. It ends by checking the newest stored recent destination. Every step
 * waits for its screen by name before the next action, because the screens change asynchronously.
 */
package com.mirator.fona.ui.locationentry.onlinesearch;

import android.widget.ListView;

import com.mirator.fona.ui.locationentry.Person;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestination;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestinationsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OnlineSearchFlowTest {

    @Test
    public void placeFoundOnlineIsTheDestination() throws Exception {
        final Person p = new Person(47.26862, 11.39332);
        p.drawer(1);
        p.waitFor("LocationEntryMenuScreen");
        p.click(R.id.btn_destination_online_search);
        p.waitFor("OnlineSearchScreen");
        p.type(R.id.etOnlineSearch, "Goldenes Dachl");
        p.menu(R.menu.online_search_actionbar, R.id.action_online_search);
        // Results arrive later than the search action, so the test polls the list's item count
        // until it is above zero.
        p.waitUntil("results", () -> ((ListView) p.view(R.id.lvSearchResults)).getCount() > 0);
        p.menu(R.menu.online_search_actionbar, R.id.action_destination_map); // the first hit, selected
        p.waitFor("LocationEntryMapScreen");
        // Back returns to the search screen with its results still listed, so the row can be
        // picked without searching again.
        p.mMain.onBackPressed();
        p.waitFor("OnlineSearchScreen");
        p.pick(R.id.lvSearchResults, "Herzog-Friedrich-Straße");
        p.menu(R.menu.online_search_actionbar, R.id.action_confirm_route);
        // Any screen class in a package whose name contains ".routecalculation." ends the wait.
        p.waitUntil("route calculation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return p.mMain.getScreen().getClass().getName().contains(".routecalculation.");
            }
        });
        // Only the last entry is checked, because a new destination is expected at the end of the
        // list. The name asserted is the typed query, not the text of the row that was picked.
        List<RecentDestination> recent = RecentDestinationsPrefs.load().getRecentDestinations();
        assertEquals("Goldenes Dachl", recent.get(recent.size() - 1).getName());
    }
}
