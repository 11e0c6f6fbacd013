/*
 * Update event wrapping one payload of any type; VoiceguidanceModule subclasses it for started
 * announcement prompts.
 */
package com.mirator.fona.model.utils;

import com.mirator.fona.model.util.IUpdateEvent;

public class PayloadUpdateEvent<T> implements IUpdateEvent {
    private T mPayload;

    public PayloadUpdateEvent(T payload) {
        mPayload = payload;
    }

    public T getPayload() {
        return mPayload;
    }
}
