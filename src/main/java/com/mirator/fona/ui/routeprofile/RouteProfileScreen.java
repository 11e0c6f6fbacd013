/*
 * Screen for the route profile overview that turns each of the fragment's four change clicks into
 * its own FlowEvent, which RouteProfileFlow maps to a sub-state. It also keeps the circuit flag,
 * writing it into the state bundle and reading it back on restore.
 */
package com.mirator.fona.ui.routeprofile;

import android.os.Bundle;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.FlowEvent;

import de.unitednavigation.fona.R;

public class RouteProfileScreen extends BaseScreen<RouteProfileFragment> implements RouteProfileFragment.CallbackRouteProfile {
    private static final String KEY_IS_CIRCUIT = "keyIsCircuit";
    boolean mIsCircuit;

    /**
     * mIsCircuit stays false unless onRestoreState sets it later, and no controller is handed to
     * the fragment here.
     */
    public RouteProfileScreen() {
        super(false);
    }

    public RouteProfileScreen(boolean isCircuit) {
        super(false);
        mIsCircuit = isCircuit;

        // Hands this screen to the fragment as its controller, which lets the fragment call back
        // into the on...Clicked methods below.
        getFragment().setController(this);
    }

    @Override
    protected RouteProfileFragment createFragment() {
        return new RouteProfileFragment();
    }

    @Override
    public void onChangeUserProfileClicked() {
        post(new UserProfileChangeEvent());
    }

    @Override
    public void onChangeRouteOptimizationClicked() {
        post(new OptimizationChangeEvent());
    }

    @Override
    public void onChangeRouteRestrictionsClicked() {
        post(new RestrictionsChangeEvent());
    }

    @Override
    public void onChangeSpeedProfileClicked() {
        post(new SpeedProfileChangeEvent());
    }

    @Override
    public boolean isCircuit() {
        return mIsCircuit;
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // Written before the base class saves, under a key that this class also reads back.
        outState.putBoolean(KEY_IS_CIRCUIT, mIsCircuit);
        super.onSaveState(outState);
    }

    @Override
    protected void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);
        // Bundle.getBoolean yields false when the key is absent.
        mIsCircuit = savedState.getBoolean(KEY_IS_CIRCUIT);
    }

    @Override
    public int getTitleId() {
        return R.string.route_profile_title;
    }

    public static class UserProfileChangeEvent extends FlowEvent {
    }

    public static class OptimizationChangeEvent extends FlowEvent {
    }

    public static class RestrictionsChangeEvent extends FlowEvent {
    }

    public static class SpeedProfileChangeEvent extends FlowEvent {
    }
}
