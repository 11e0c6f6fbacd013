/*
 * Hosts the distance popup fragment and acts as its callback. It holds the distance in meters to
 * preselect, keeps it across state save and restore, and posts a DistanceEnteredEvent with the
 * confirmed meters for the flow to handle.
 */
package com.mirator.fona.ui.circuitplanner;

import android.os.Bundle;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;

public class DistancePopupScreen extends BaseScreen<DistancePopupFragment>
        implements DistancePopupFragment.Callback {


    private static final String KEY_DISTANCE_METERS = "keyDistanceMeters";

    private int mDistanceMeters;

    public DistancePopupScreen() {
        super(false);
    }

    public DistancePopupScreen(Integer distanceMeters) {
        this();
        mDistanceMeters = distanceMeters;
    }

    @Override
    protected DistancePopupFragment createFragment() {
        return new DistancePopupFragment();
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // Saved and restored under one key, so the preselected distance survives recreation of the
        // screen.
        outState.putInt(KEY_DISTANCE_METERS, mDistanceMeters);
    }

    @Override
    protected void onRestoreState(Bundle inState) {
        mDistanceMeters = inState.getInt(KEY_DISTANCE_METERS);
    }

    @Override
    public void onDistanceEntered(int distance) {
        // The flow's distance popup state stores this payload and returns to the loop screen.
        post(new DistanceEnteredEvent(distance));
    }

    @Override
    public int getDistanceMeters() {
        return mDistanceMeters;
    }

    public static class DistanceEnteredEvent extends PayloadFlowEvent<Integer> {
        public DistanceEnteredEvent(Integer payload) {
            super(payload);
        }
    }

}
