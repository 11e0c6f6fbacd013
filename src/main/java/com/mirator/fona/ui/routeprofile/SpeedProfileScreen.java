/*
 * Hosts SpeedProfileSelectFragment as a flow screen and serves as its callback. When a speed
 * profile is chosen, it loads the route preferences, sets the value on the currently active
 * profile, saves, and then posts SpeedProfileChangedEvent.
 */
package com.mirator.fona.ui.routeprofile;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.FlowEvent;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.model.preferences.RouteCalcPreferences;

public class SpeedProfileScreen extends BaseScreen<SpeedProfileSelectFragment> implements SpeedProfileSelectFragment.CallbackSpeedProfile {

    public SpeedProfileScreen() {
        super(true);
    }

    @Override
    protected SpeedProfileSelectFragment createFragment() {
        return new SpeedProfileSelectFragment();
    }

    @Override
    public void onSpeedProfileSelected(String speedProfile) {
        // Loads the preferences fresh and saves them before posting, so the stored state already
        // holds the new speed profile when the event goes out.
        RouteCalcPreferences rcp = RouteCalcPreferences.load();
        rcp.getProfile(rcp.getActualProfileType()).setSpeedProfile(speedProfile);
        rcp.save();

        post(new SpeedProfileChangedEvent());
    }

    public static class SpeedProfileSelectedEvent extends PayloadFlowEvent<Integer> {
        public SpeedProfileSelectedEvent(Integer payload) {
            super(payload);
        }
    }

    public static class SpeedProfileChangedEvent extends FlowEvent {
    }
}
