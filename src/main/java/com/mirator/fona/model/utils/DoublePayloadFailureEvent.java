/*
 * Failure event that carries two payloads of independent types. The constructor sets both, and
 * getLeft and getRigth return them unchanged.
 */
package com.mirator.fona.model.utils;

import com.mirator.fona.model.util.IFailureEvent;

public class DoublePayloadFailureEvent<T0, T1> implements IFailureEvent {
    private T0 mPayload0;
    private T1 mPayload1;

    public DoublePayloadFailureEvent(T0 left, T1 rigth) {
        mPayload0 = left;
        mPayload1 = rigth;
    }

    public T0 getLeft() {
        return mPayload0;
    }

    public T1 getRigth() {
        return mPayload1;
    }
}
