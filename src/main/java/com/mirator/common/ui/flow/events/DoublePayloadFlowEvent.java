/*
 * Flow event carrying two independently typed values, fixed by the constructor and only read
 * afterwards through the two getters.
 */
package com.mirator.common.ui.flow.events;

import com.mirator.common.ui.flow.IFlowEvent;

public class DoublePayloadFlowEvent<T0, T1> implements IFlowEvent {
    private T0 mPayload0;
    private T1 mPayload1;

    public DoublePayloadFlowEvent(T0 payload0, T1 payload1) {
        mPayload0 = payload0;
        mPayload1 = payload1;
    }
    
    public T0 getPayload0() {
        return mPayload0;
    }
    
    public T1 getPayload1() {
        return mPayload1;
    }
}
