package com.mirator.fona.ui.routecalculation;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.ui.locationentry.LocationEntryMenuScreen;
import com.mirator.fona.ui.locationentry.coordinate.CoordinateEntryScreen;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.host.Host;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.standin.EngineStandIn;
import com.mirator.userapi.standin.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.unitednavigation.fona.R;

import static com.mirator.fona.ui.routecalculation.RouteSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RouteCalculationFlowTest {

    /** To a typed destination from the map, with the profile question answered. */
    static MainActivity routeTo(String... coordinates) throws Exception {
        MainActivity main = toMap(false);
        Host.giveFix(47.42, 10.98);
        drawer(main, 1);
        waitFor(main, LocationEntryMenuScreen.class);
        click(main, R.id.btn_destination_coordinates);
        waitFor(main, CoordinateEntryScreen.class);
        typeCoordinates(main, coordinates);
        menu(main, R.id.action_confirm_coordinates);
        waitFor(main, SelectRoutingProfileScreen.class);
        click(main, R.id.rb_routingprofile_pedestrian);
        return main;
    }

    static List<InMsgID> sent() {
        List<InMsgID> ids = new ArrayList<>();
        for (Request r : EngineStandIn.received()) {
            ids.add(r.getMsgId());
        }
        return ids;
    }

    /** Jobs 4.1 and 4.5: a route from the current position, then guidance started on it. */
    @Test
    public void calculatesRouteAndStartsGuidance() throws Exception {
        MainActivity main = routeTo("N", "47", "16", "000", "E", "011", "24", "000");
        waitFor(main, RouteCalculatedScreen.class);
        Host.shot(main);
        assertTrue(sent().contains(InMsgID.TOUR_CREATE_ELEVATION_PROFILE));

        menu(main, R.id.action_start_guidance);
        Host.giveFix(47.42, 10.98);
        waitFor(main, MapScreen.class);
        Host.shot(main);
        List<InMsgID> sent = sent();
        // Recalculated from the position at the start, then guided.
        assertTrue(sent.lastIndexOf(InMsgID.TOUR_CALCULATE) > sent.indexOf(InMsgID.TOUR_CALCULATE));
        assertTrue(sent.indexOf(InMsgID.TOUR_START_GUIDANCE) > sent.lastIndexOf(InMsgID.TOUR_CALCULATE));
        assertTrue(FonaApplication.instance().getFonaModel().getTourModule().isActiveTour());
    }

    /** Job 4.1, failed: a destination off every installed map; the error offers the straight line. */
    @Test
    public void offersBearingWhenNoRouteIsFound() throws Exception {
        MainActivity main = routeTo("N", "48", "12", "000", "E", "016", "22", "000");
        waitFor(main, ErrorMessageScreen.class);
        Host.shot(main);
        assertEquals(main.getString(R.string.routecalc_error_calculating_msg_invalid_z),
                ((android.widget.TextView) find(main, R.id.messageText)).getText().toString());
        click(main, R.id.positiveButton);
        Host.giveFix(47.42, 10.98);
        waitFor(main, MapScreen.class);
        List<InMsgID> sent = sent();
        assertTrue(sent.indexOf(InMsgID.TOUR_UPDATE_DESTINATION) > sent.indexOf(InMsgID.TOUR_CALCULATE));
        assertTrue(sent.contains(InMsgID.TOUR_START_GUIDANCE));
    }
}
