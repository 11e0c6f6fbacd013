/*
 * Hosts the duration popup fragment and acts as its callback. It holds the duration in minutes to
 * preselect, keeps it across state save and restore, and posts a DurationEnteredEvent with the
 * confirmed minutes for the flow to handle.
 */
package com.mirator.fona.ui.circuitplanner;

import android.os.Bundle;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;

public class DurationPopupScreen extends BaseScreen<DurationPopupFragment>
        implements DurationPopupFragment.Callback {


    private static final String KEY_DURATION_MINUTES = "keyDurationMinutes";

    private int mDurationMinutes;

    public DurationPopupScreen() {
        super(false);
    }

    public DurationPopupScreen(Integer durationMinutes) {
        this();
        mDurationMinutes = durationMinutes;
    }

    @Override
    protected DurationPopupFragment createFragment() {
        return new DurationPopupFragment();
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // Saved and restored under one key, so the preselected duration survives recreation of the
        // screen.
        outState.putInt(KEY_DURATION_MINUTES, mDurationMinutes);
    }

    @Override
    protected void onRestoreState(Bundle inState) {
        mDurationMinutes = inState.getInt(KEY_DURATION_MINUTES);
    }

    @Override
    public void onDurationEntered(int durationMinutes) {
        // The flow's duration popup state stores this payload and returns to the loop screen.
        post(new DurationEnteredEvent(durationMinutes));
    }

    @Override
    public int getDurationMinutes() {
        return mDurationMinutes;
    }

    public static class DurationEnteredEvent extends PayloadFlowEvent<Integer> {
        public DurationEnteredEvent(Integer payload) {
            super(payload);
        }
    }

}
