/*
 * Hosts the restriction picker and serves as its callback. The chosen avoid types are written into
 * the actual profile of freshly loaded RouteCalcPreferences and saved, and then
 * RouteRestrictionsChangedEvent is posted so RouteProfileFlow goes back to the profile screen.
 */
package com.mirator.fona.ui.routeprofile;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.FlowEvent;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;

public class RouteRestrictionsScreen extends BaseScreen<RouteRestrictionsSelectFragment> implements RouteRestrictionsSelectFragment.CallbackRestriction {

    public RouteRestrictionsScreen() {
        super(true);
    }

    @Override
    protected RouteRestrictionsSelectFragment createFragment() {
        return new RouteRestrictionsSelectFragment();
    }

    @Override
    public void onRestrictionsSelected(RouteOptionsService.RouteAvoidTypes selRestrictions) {
        // Saving happens before the post, so the flow moves on only after the new avoid types are
        // stored.
        RouteCalcPreferences prefs = RouteCalcPreferences.load();
        prefs.getProfile(prefs.getActualProfileType()).setRouteAvoidTypes(selRestrictions);
        prefs.save();

        post(new RouteRestrictionsChangedEvent());
    }

    public static class RestrictionsSelectedEvent extends PayloadFlowEvent<Integer> {
        public RestrictionsSelectedEvent(Integer payload) {
            super(payload);
        }
    }

    public static class RouteRestrictionsChangedEvent extends FlowEvent {
    }
}
