/*
 * Carries the confirmed FromToLocation from RoutePlannerScreen to RoutePlannerFlow, which records
 * recent destinations from it and then calculates the route.
 */
package com.mirator.fona.ui.routeplanner;

import com.mirator.common.ui.flow.IFlowEvent;

public class RouteSelectedEvent implements IFlowEvent {
    private FromToLocation mFromToLocation;

    public RouteSelectedEvent(FromToLocation fromToLocation) {
        mFromToLocation = fromToLocation;
    }

    public FromToLocation getFromToLocation() {
        return mFromToLocation;
    }
}
