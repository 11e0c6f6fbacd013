/*
 * Abstract UpdateHandler base that binds itself to BillingLoadedEvent by passing that class to its
 * parent.
 */
package com.mirator.fona.service.billing.events;

import com.mirator.fona.model.util.UpdateHandler;

public abstract class BillingLoadedHandler extends UpdateHandler<BillingLoadedEvent> {

    public BillingLoadedHandler() {
        super(BillingLoadedEvent.class);
    }
}
