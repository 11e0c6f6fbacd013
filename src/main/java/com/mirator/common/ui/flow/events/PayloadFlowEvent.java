/*
 * Flow event carrying one typed value in a private field, set by the constructor, with no setter.
 */
package com.mirator.common.ui.flow.events;

import com.mirator.common.ui.flow.IFlowEvent;

public class PayloadFlowEvent<T> implements IFlowEvent {
    private T mPayload;
    
    public PayloadFlowEvent(T payload) {
        mPayload = payload;
    }

    public T getPayload() {
        return mPayload;
    }
}
