/*
 * Abstract handler base bound to MapsAndBillingLoadedEvent by passing that class to the
 * UpdateHandler constructor.
 */
package com.mirator.fona.service.mymaps.events;

import com.mirator.fona.model.util.UpdateHandler;

public abstract class MapsAndBillingLoadedHandler extends UpdateHandler<MapsAndBillingLoadedEvent> {
    public MapsAndBillingLoadedHandler() {
        super(MapsAndBillingLoadedEvent.class);
    }
}
