/*
 * Hosts the optimization picker dialog and serves as its callback, reading and writing the route
 * optimization of the profile that RouteCalcPreferences marks as actual. A pick is saved at once
 * and then announced with RouteOptimizationChangedEvent, which RouteProfileFlow uses to go back to
 * the profile screen.
 */
package com.mirator.fona.ui.routeprofile;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.FlowEvent;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;

public class RouteOptimizationScreen extends BaseScreen<RouteOptimizationSelectFragment> implements RouteOptimizationSelectFragment.Callback {
    boolean mIsCircuit;

    /**
     * Leaves mIsCircuit false, so the picker keeps its normal labels.
     */
    public RouteOptimizationScreen() {
        super(true);
    }

    public RouteOptimizationScreen(boolean isCircuit) {
        super(true);
        mIsCircuit = isCircuit;
    }

    @Override
    protected RouteOptimizationSelectFragment createFragment() {
        return new RouteOptimizationSelectFragment();
    }

    @Override
    public void onOptimizationSelected(RouteOptionsService.RouteOptimizationEnum selOption) {
        // Preferences are loaded fresh on each pick and only the actual profile is changed. They
        // are saved before the event is posted, so anything that reloads them after the event sees
        // the new value.
        RouteCalcPreferences prefs = RouteCalcPreferences.load();
        prefs.getProfile(prefs.getActualProfileType()).setRouteOptimization(selOption);
        prefs.save();

        post(new RouteOptimizationChangedEvent());
    }

    @Override
    public RouteOptionsService.RouteOptimizationEnum getRouteOptiomization() {
        RouteCalcPreferences prefs = RouteCalcPreferences.load();
        // Reads from a fresh load, so the dialog shows what was last saved.
        return prefs.getProfile(prefs.getActualProfileType()).getRouteOptimizationSetting();
    }

    @Override
    public boolean isCircuit() {
        return mIsCircuit;
    }

    public static class OptimizationSelectedEvent extends PayloadFlowEvent<Integer> {

        public OptimizationSelectedEvent(Integer payload) {
            super(payload);
        }
    }

    public static class RouteOptimizationChangedEvent extends FlowEvent {
    }
}
