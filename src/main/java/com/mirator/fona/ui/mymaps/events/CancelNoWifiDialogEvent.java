/*
 * A payload-free flow event; NoWifiFlow closes with a cancel result when it arrives.
 */
package com.mirator.fona.ui.mymaps.events;

import com.mirator.common.ui.flow.events.FlowEvent;

public class CancelNoWifiDialogEvent extends FlowEvent {
    public CancelNoWifiDialogEvent() {
        super();
    }
}
