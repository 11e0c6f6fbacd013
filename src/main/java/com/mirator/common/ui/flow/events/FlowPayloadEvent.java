/*
 * Flow event carrying one value of any type, kept in a package-visible field rather than a private
 * one.
 */
package com.mirator.common.ui.flow.events;

import com.mirator.common.ui.flow.IFlowEvent;

public class FlowPayloadEvent<T> implements IFlowEvent {
    T mPayload;
    public FlowPayloadEvent(T payload) {
        mPayload = payload;
    }
    
    public T getPayload() {
        return mPayload;
    }
}
