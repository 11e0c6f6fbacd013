/*
 * Failure event wrapping one payload of any type, set at construction and returned by getPayload.
 */
package com.mirator.fona.model.utils;

import com.mirator.fona.model.util.IFailureEvent;

public class PayloadFailureEvent<T> implements IFailureEvent {
    private T mPayload;

    public PayloadFailureEvent(T payload) {
        mPayload = payload;
    }

    public T getPayload() {
        return mPayload;
    }
}
