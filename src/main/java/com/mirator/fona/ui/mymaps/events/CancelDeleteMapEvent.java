/*
 * A payload-free flow event; transitions match it by its class alone.
 */
package com.mirator.fona.ui.mymaps.events;

import com.mirator.common.ui.flow.events.FlowEvent;

public class CancelDeleteMapEvent extends FlowEvent {
    public CancelDeleteMapEvent() {
    }
}
