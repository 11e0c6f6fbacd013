/*
 * Flow event with no payload, signalling only that something happened.
 */
package com.mirator.common.ui.flow.events;

import com.mirator.common.ui.flow.IFlowEvent;

public class FlowEvent implements IFlowEvent {
    public FlowEvent() {
    }
}
