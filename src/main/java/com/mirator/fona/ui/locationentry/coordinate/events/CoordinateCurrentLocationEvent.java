/*
 * Flow event carrying one GeoPos payload, passed unchanged to the PayloadFlowEvent base
 * constructor.
 */
package com.mirator.fona.ui.locationentry.coordinate.events;

import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.userapi.common.GeoPos;

public class CoordinateCurrentLocationEvent extends PayloadFlowEvent<GeoPos> {
    public CoordinateCurrentLocationEvent(GeoPos payload) {
        super(payload);
    }
}
