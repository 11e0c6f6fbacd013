/*
 * Event type that carries a single Boolean payload through the PayloadUpdateEvent base.
 */
package com.mirator.fona.service.billing.events;

import com.mirator.fona.model.utils.PayloadUpdateEvent;

public class BillingLoadedEvent extends PayloadUpdateEvent<Boolean> {

    public BillingLoadedEvent(Boolean payload) {
        super(payload);
    }
}
