/*
 * Two flows behind the ProVersion feature flag. With the flag on, the test selects POI layers,
 * runs a radius search, picks a POI from the results and opens its details. It then taps the phone
 * number and checks the dial intent. With the flag off, the POI button's label carries a pro
 * suffix and leads to a teaser screen. The @After method turns the flag back off, so the first
 * test's setting does not carry into later tests.
 */
package com.mirator.fona.ui.locationentry.poi;

import android.content.Intent;
import android.widget.Button;

import com.mirator.fona.ui.locationentry.Person;
import com.mirator.host.Host;
import com.mirator.userapi.standin.EngineStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PoisearchEntryFlowTest {

    @After
    public void noPro() {
        // The flag is set through a static call on EngineStandIn, so it is reset after every test.
        EngineStandIn.setHasFeatureFile("ProVersion", false);
    }

    @Test
    public void poiFoundAroundPositionShowsDetailsAndDialsIt() throws Exception {
        // The flag is set before Person is built, so the app starts already in the pro state.
        EngineStandIn.setHasFeatureFile("ProVersion", true);
        Person p = new Person(47.26862, 11.39332);
        p.drawer(1);
        p.waitFor("LocationEntryMenuScreen");
        p.click(R.id.btn_destination_poi);
        p.waitFor("SelectLayersScreen");
        // The selection toggle runs before the radius search, so the search has layers selected to
        // look in.
        p.menu(R.menu.destination_poi_actionbar, R.id.action_poi_toggle_selection);
        p.menu(R.menu.destination_poi_actionbar, R.id.action_poi_radius_search);
        p.waitFor("LocationEntryMenuScreen");
        p.click(R.id.btn_poisearch_around_position);
        p.waitFor("PoisearchResultScreen");
        Host.shot(p.mMain);
        p.pick(R.id.lvFoundPois, "Café Central");
        p.waitFor("PoiDetailScreen");
        Host.shot(p.mMain);
        p.click(R.id.tvPoiPhone);
        // Tapping the phone field starts an intent that wraps the dial intent in EXTRA_INTENT, so
        // the tel: data is read from that inner intent.
        Intent dial = shadowOf(p.mMain).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("tel:+43 512 100600", dial.getDataString());
    }

    @Test
    public void poiSearchWithoutProShowsTheTeaser() throws Exception {
        // This test does not set the flag. It relies on the value being false, as the @After
        // method leaves it.
        Person p = new Person(47.26862, 11.39332);
        p.drawer(1);
        p.waitFor("LocationEntryMenuScreen");
        // The label check runs before the click: without the pro flag, the button text ends with
        // "(PRO)".
        assertTrue(((Button) p.view(R.id.btn_destination_poi)).getText().toString().endsWith("(PRO)"));
        p.click(R.id.btn_destination_poi);
        p.waitFor("ProTeaserScreen");
    }
}
