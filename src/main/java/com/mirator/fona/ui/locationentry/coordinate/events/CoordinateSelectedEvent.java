/*
 * Flow event carrying one ILocation payload, passed unchanged to the PayloadFlowEvent base
 * constructor.
 */
package com.mirator.fona.ui.locationentry.coordinate.events;

import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.userapi.common.ILocation;

public class CoordinateSelectedEvent extends PayloadFlowEvent<ILocation> {
    public CoordinateSelectedEvent(ILocation payload) {
        super(payload);
    }
}
