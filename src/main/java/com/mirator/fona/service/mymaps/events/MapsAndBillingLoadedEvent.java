/*
 * Update event that carries a Boolean payload, passed unchanged to PayloadUpdateEvent.
 */
package com.mirator.fona.service.mymaps.events;

import com.mirator.fona.model.utils.PayloadUpdateEvent;

public class MapsAndBillingLoadedEvent extends PayloadUpdateEvent<Boolean> {

    public MapsAndBillingLoadedEvent(Boolean payload) {
        super(payload);
    }
}
