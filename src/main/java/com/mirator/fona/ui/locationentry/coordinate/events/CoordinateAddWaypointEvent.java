/*
 * Flow event carrying one Waypoint payload, passed unchanged to the PayloadFlowEvent base
 * constructor.
 */
package com.mirator.fona.ui.locationentry.coordinate.events;

import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.userapi.common.Waypoint;

public class CoordinateAddWaypointEvent extends PayloadFlowEvent<Waypoint> {
    public CoordinateAddWaypointEvent(Waypoint payload) {
        super(payload);
    }
}
