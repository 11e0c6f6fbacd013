/*
 * Action that writes each payload event's payload into a shared map under one fixed key, so a
 * later event overwrites the earlier value.
 */
package com.mirator.common.ui.flow.transitions.actions;

import com.mirator.common.ui.flow.events.FlowPayloadEvent;
import com.mirator.common.ui.flow.transitions.Action;

import java.util.Map;

public class PayloadStoreAction<E extends FlowPayloadEvent<?>> extends Action<E> {
    Map<String, Object> mMap;
    String mKey;

    public PayloadStoreAction(Map<String, Object> map, String key) {
        mMap = map;
        mKey = key;
    }

    @Override
    public void perform(final E event) {
        mMap.put(mKey, event.getPayload());
    }
}
