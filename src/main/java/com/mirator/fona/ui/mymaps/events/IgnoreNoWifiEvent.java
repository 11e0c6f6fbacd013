/*
 * A flow event that carries a MapDetails payload; NoWifiFlow terminates with this event as its
 * result.
 */
package com.mirator.fona.ui.mymaps.events;

import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.service.mymaps.entities.MapDetails;

public class IgnoreNoWifiEvent extends PayloadFlowEvent<MapDetails> {
    public IgnoreNoWifiEvent(MapDetails payload) {
        super(payload);
    }
}
