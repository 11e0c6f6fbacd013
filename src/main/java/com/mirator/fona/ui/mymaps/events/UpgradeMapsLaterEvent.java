/*
 * A flow event that carries a MapDetails payload; transitions match it by its class.
 */
package com.mirator.fona.ui.mymaps.events;

import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.service.mymaps.entities.MapDetails;

public class UpgradeMapsLaterEvent extends PayloadFlowEvent<MapDetails> {
    public UpgradeMapsLaterEvent(MapDetails payload) {
        super(payload);
    }
}
