/*
 * Success event wrapping one payload of any type, set at construction and returned by getPayload.
 */
package com.mirator.fona.model.utils;

import com.mirator.fona.model.util.ISuccessEvent;

public class PayloadSuccessEvent<T> implements ISuccessEvent {
    private T mPayload;

    public PayloadSuccessEvent(T payload) {
        mPayload = payload;
    }

    public T getPayload() {
        return mPayload;
    }
}
