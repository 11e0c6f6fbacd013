/*
 * Exercises the loop planner, reached as drawer item 2, using the RouteSteps helpers to reach the
 * map, open drawer items, wait for screens, and click views and menu items. sent scans the
 * requests EngineStandIn recorded to tell whether the app sent a given engine message. The tests
 * plan a walked loop by duration, refuse a loop when the Bearing profile is set, and show the pro
 * teaser without pro. tearDown runs RouteSteps.noPro after every test.
 */
package com.mirator.fona.ui.circuitplanner;

import android.widget.TextView;

import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.proteaser.ProTeaserScreen;
import com.mirator.fona.ui.routecalculation.RouteCalculatedScreen;
import com.mirator.fona.ui.routecalculation.SelectRoutingProfileScreen;
import com.mirator.host.Host;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.standin.EngineStandIn;
import com.mirator.userapi.standin.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.unitednavigation.fona.R;

import static com.mirator.fona.ui.routecalculation.RouteSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CircuitPlannerFlowTest {

    @After
    public void tearDown() {
        noPro();
    }

    /**
     * Linear scan that returns true at the first request with the id and false when none matches,
     * including when nothing was received.
     */
    private static boolean sent(InMsgID id) {
        for (Request r : EngineStandIn.received()) {
            if (r.getMsgId() == id) {
                return true;
            }
        }
        return false;
    }

    /** A loop of a chosen duration from the current position; the choice is kept. */
    @Test
    public void plansLoopByDuration() throws Exception {
        MainActivity main = toMap(true);
        // The fix is given before the planner opens, so the loop starts from a known current
        // position.
        Host.giveFix(47.42, 10.98);
        drawer(main, 2);
        waitFor(main, LoopMeScreen.class);
        // Selecting duration as the loop type is what the final assertion finds stored in
        // CircuitPrefs.
        click(main, R.id.rb_duration);
        menu(main, R.id.action_confirm_circuit);
        waitFor(main, SelectRoutingProfileScreen.class);
        click(main, R.id.rb_routingprofile_pedestrian);
        // A fix at the same spot is given again after the pedestrian profile is chosen.
        Host.giveFix(47.42, 10.98);
        waitFor(main, RouteCalculatedScreen.class);
        Host.shot(main);
        // The stored 90 minutes, walked.
        String duration = ((TextView) main.findViewById(R.id.routecalculated_tv_duration_value)).getText().toString();
        // The pattern accepts both 01:29 h and 01:30 h for the stored 90 minutes.
        assertTrue(duration, duration.matches("01:(29|30) h"));
        // Planning the loop also sent a reverse-geocoder search.
        assertTrue(sent(InMsgID.REVERSEGEOCODER_SEARCH));
        assertEquals(CircuitPrefs.CIRCUIT_TYPE_DURATION, CircuitPrefs.load().getCircuitType());
    }

    /** The loop needs a routing profile: with Bearing set (and not asked) the planner says so. */
    @Test
    public void refusesLoopForBearing() throws Exception {
        MainActivity main = toMap(true);
        RouteCalcPreferences prefs = RouteCalcPreferences.load();
        // With asking turned off, the planner uses the stored Bearing profile directly, and the
        // preferences are saved before the planner opens.
        prefs.setAskRouteProfile(false);
        prefs.setActualProfileType(RouteOptionsService.UserProfileType.Bearing);
        prefs.save();
        Host.giveFix(47.42, 10.98);
        drawer(main, 2);
        waitFor(main, LoopMeScreen.class);
        menu(main, R.id.action_confirm_circuit);
        waitFor(main, ErrorMessageScreen.class);
        Host.shot(main);
        // The refusal comes before any tour-creation message is sent.
        assertFalse(sent(InMsgID.TOUR_CREATE));
    }

    /** Without pro the drawer's circuit planner shows the pro teaser. */
    @Test
    public void teasesProWithoutIt() throws Exception {
        MainActivity main = toMap(false);
        drawer(main, 2);
        waitFor(main, ProTeaserScreen.class);
    }
}
