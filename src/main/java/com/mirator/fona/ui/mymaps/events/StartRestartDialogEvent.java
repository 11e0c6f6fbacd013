/*
 * A payload-free flow event; transitions match it by its class alone.
 */
package com.mirator.fona.ui.mymaps.events;

import com.mirator.common.ui.flow.events.FlowEvent;

public class StartRestartDialogEvent extends FlowEvent {
    public StartRestartDialogEvent() {
        super();
    }
}
