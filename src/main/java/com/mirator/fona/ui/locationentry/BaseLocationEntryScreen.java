/*
 * Base screen for location entry that turns three options-menu items into flow events carrying the
 * location reported by the concrete subclass through getLocation. The three events are: take the
 * location as destination, add it as a waypoint, or show it on the map. The screen also saves and
 * restores a city-complete flag through the state bundle, and subclasses read it through
 * isCityComplete.
 */
package com.mirator.fona.ui.locationentry;

import android.os.Bundle;
import android.view.MenuItem;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.userapi.common.ILocation;

import de.unitednavigation.fona.R;

public abstract class BaseLocationEntryScreen<T extends BaseLocationEntryFragment> extends BaseScreen<T> {

    private static final String KEY_CITY_COMPLETE = "keyCityComplete";

    private boolean mCityComplete;

    protected BaseLocationEntryScreen(boolean showLogo) {
        super(showLogo);
    }

    /**
     * Each handled item posts its event and returns true, which marks the selection as consumed;
     * any other id falls through to the base screen.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_select_destination:
                post(new LocationEntryFlow.LocationSelectedEvent(getLocation()));
                return true;
            case R.id.action_add_waypoint:
                post(new GotoAddWaypointEvent(getLocation()));
                return true;
            case R.id.action_destination_map:
                post(new GotoMapViewEvent(getLocation()));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected T createFragment() {
        return null;
    }

    /**
     * Read at the moment a menu item is chosen, so the posted event carries the location current
     * at that time.
     */
    public abstract ILocation getLocation();

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putBoolean(KEY_CITY_COMPLETE, mCityComplete);
    }

    @Override
    protected void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);
        // A bundle without this key yields false.
        mCityComplete = savedState.getBoolean(KEY_CITY_COMPLETE);
    }

    public boolean isCityComplete() {
        return mCityComplete;
    }

    public static class GotoAddWaypointEvent extends PayloadFlowEvent<ILocation> {

        public GotoAddWaypointEvent(ILocation payload) {
            super(payload);
        }
    }

    public static class GotoMapViewEvent extends PayloadFlowEvent<ILocation> {

        public GotoMapViewEvent(ILocation payload) {
            super(payload);
        }
    }

}
