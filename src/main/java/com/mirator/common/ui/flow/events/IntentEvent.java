/*
 * Flow event wrapping an Android Intent; the getter returns the stored reference as passed in,
 * null included.
 */
package com.mirator.common.ui.flow.events;

import android.content.Intent;

import com.mirator.common.ui.flow.IFlowEvent;

public class IntentEvent implements IFlowEvent {
    private Intent mIntent;

    public IntentEvent(Intent intent) {
        mIntent = intent;

    }

    public Intent getIntent() {
        return mIntent;
    }
}
