package com.mirator.fona.ui.routeprofile;

import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.routecalculation.RouteCalculatedScreen;
import com.mirator.host.Host;
import com.mirator.userapi.InMsgID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import de.unitednavigation.fona.R;

import static com.mirator.fona.ui.routecalculation.RouteCalculationFlowTest.routeTo;
import static com.mirator.fona.ui.routecalculation.RouteCalculationFlowTest.sent;
import static com.mirator.fona.ui.routecalculation.RouteSteps.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RouteProfileFlowTest {

    /** Job 4.4: the route's profile edited from the route result (optimization), kept, the route calculated anew. */
    @Test
    public void editsOptimization() throws Exception {
        MainActivity main = routeTo(false, "N", "47", "16", "000", "E", "011", "24", "000");
        waitFor(main, RouteCalculatedScreen.class);
        menu(main, R.id.action_edit_navigation_profile);
        waitFor(main, RouteProfileScreen.class);
        click(main, R.id.lLRouteOptimization);
        waitFor(main, RouteOptimizationScreen.class);
        click(main, R.id.btn_route_optimization_hilly);
        waitFor(main, RouteProfileScreen.class);
        Host.shot(main);
        main.onBackPressed();
        waitFor(main, RouteCalculatedScreen.class);

        RouteCalcPreferences prefs = RouteCalcPreferences.load();
        assertEquals(RouteOptionsService.RouteOptimizationEnum.Hilly,
                prefs.getProfile(prefs.getActualProfileType()).getRouteOptimizationSetting());
        assertEquals(2, Collections.frequency(sent(), InMsgID.TOUR_CALCULATE));
    }
}
