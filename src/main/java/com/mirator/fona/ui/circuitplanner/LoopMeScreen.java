/*
 * Holds the loop planner's state: start location, circuit type (0 duration, 1 distance), distance
 * in meters and duration in minutes. It acts as the Callback its LoopMeFragment reads from. Values
 * that were not supplied are filled on entry: the location from the last known position, improved
 * by a reverse geocode, and the rest from CircuitPrefs. State survives recreation through the
 * saved Bundle. Starting saves the choices to prefs, snaps the location to the nearest road
 * result, and posts a StartCircuitEvent whose CircuitOptions depend on the circuit type.
 */
package com.mirator.fona.ui.circuitplanner;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import com.mirator.FonaException;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.preferences.ApplicationDefaults;
import com.mirator.userapi.common.GeoCalc;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.outmsg.ReverseGeocoderSearchResult;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class LoopMeScreen extends BaseScreen<LoopMeFragment>
        implements LoopMeFragment.Callback {

    /**
     * Carries both the chosen location and the point the reverse geocoder placed on the road
     * network, which can be the same object when nothing was found.
     */
    public static class StartCircuitEvent implements IFlowEvent {
        private ILocation mOriginalLocation;
        private ILocation mPerpendicularLocation;
        private int mCircuitType;
        private CircuitOptions mCircuitOptions;

        public StartCircuitEvent(ILocation originalLocation, ILocation perpendicularLocation, int circuitType, CircuitOptions circuitOptions) {
            mOriginalLocation = originalLocation;
            mPerpendicularLocation = perpendicularLocation;
            mCircuitType = circuitType;
            mCircuitOptions = circuitOptions;
        }

        public ILocation getOriginalLocation() {
            return mOriginalLocation;
        }

        public ILocation getPerpendicularLocation() {
            return mPerpendicularLocation;
        }

        public CircuitOptions getCircuitOptions() {
            return mCircuitOptions;
        }

        public int getCircuitType() {
            return mCircuitType;
        }
    }

    public static class EnterLocationEvent implements IFlowEvent {
        public EnterLocationEvent() {
        }
    }

    /**
     * Payload is the current distance in meters.
     */
    public static class EnterDistanceEvent extends PayloadFlowEvent<Integer> {
        public EnterDistanceEvent(Integer distance) {
            super(distance);
        }
    }

    /**
     * Payload is the current duration in minutes.
     */
    public static class EnterDurationEvent extends PayloadFlowEvent<Integer> {
        public EnterDurationEvent(Integer duration) {
            super(duration);
        }
    }

    /**
     * Fields keep Java defaults (null location, zeros), so only the location is filled in onEnter
     * unless state is restored or init is called.
     */
    public LoopMeScreen() {
        super(true);
    }

    /**
     * A null duration or distance becomes -1, and the circuit type is set to -1, which makes
     * onEnter take those values from prefs.
     */
    public LoopMeScreen(ILocation location, Integer duration, Integer distance) {
        super(true);
        init(location, duration, distance);
        mCircuitType = -1;
    }

    public void init(ILocation location, Integer duration, Integer distance) {
        mLocation = location;
        mDurationMinutes = duration == null ? -1 : duration;
        mDistanceMeters = distance == null ? -1 : distance;
    }

    @Override
    protected LoopMeFragment createFragment() {
        return new LoopMeFragment();
    }

    @Override
    protected void onSaveState(Bundle outState) {
        GsonHelper.storeLocation(outState, KEY_LOCATION, mLocation);
        outState.putInt(KEY_CIRCUIT_TYPE, mCircuitType);
        outState.putInt(KEY_DISTANCE, mDistanceMeters);
        outState.putInt(KEY_DURATION, mDurationMinutes);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        mLocation = GsonHelper.loadLocation(savedInstanceState, KEY_LOCATION);
        // Bundle.getInt returns 0 for a missing key, which onEnter treats as a real value rather
        // than as unset.
        mCircuitType = savedInstanceState.getInt(KEY_CIRCUIT_TYPE);
        mDistanceMeters = savedInstanceState.getInt(KEY_DISTANCE);
        mDurationMinutes = savedInstanceState.getInt(KEY_DURATION);
    }

    @Override
    protected void onContextAvailable(Context context) {
        FonaModel fonaModel = FonaApplication.get(getContext()).getFonaModel();

        // onEnter and onStartClicked read these prefs, so they rely on this having run first.
        mPrefs = CircuitPrefs.load();
        mMaxDistanceMeter = fonaModel.getApplicationDefaults().getLoopMaxDistanceKm() * 1000;
    }

    @Override
    protected boolean onEnter(Context context) {
        if (mLocation == null) {
            FonaModel fonaModel = FonaApplication.get(getContext()).getFonaModel();
            mLocation = fonaModel.getMotionStateProvider().getLastPosition();
            // Asks for at most one result within SEGMENT_SEARCH_RADIUS for any road user; when
            // nothing is found, the raw last position stays as the location.
            ArrayList<ReverseGeocoderSearchResult> reverse = fonaModel.getReverseGeocoderModule().search(mLocation.getGeoPos(), SEGMENT_SEARCH_RADIUS, 1, RouteCalcOptions.mapRoadUserToInt(RouteCalcOptions.RoadUser.ANY));
            if (!reverse.isEmpty()) {
                mLocation = reverse.get(0).getAddress();
            }
        }

        // Negative values are the unset marker from the constructor, so only those are replaced
        // from prefs.
        if (mCircuitType < 0) {
            mCircuitType = mPrefs.getCircuitType();
        }

        if (mDistanceMeters < 0) {
            mDistanceMeters = mPrefs.getDistanceMeters();
        }
        if (mDurationMinutes < 0) {
            mDurationMinutes = mPrefs.getDurationMinutes();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_confirm_circuit:
                onStartClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStartClicked() {
        // The current choices are persisted before the event is posted, so the next entry without
        // explicit values starts from them.
        mPrefs.setDistanceMeters(mDistanceMeters);
        mPrefs.setDurationMinutes(mDurationMinutes);
        mPrefs.setCircuitType(mCircuitType);
        mPrefs.save();
        ILocation perpLocation = mLocation;
        ArrayList<ReverseGeocoderSearchResult> reverse = FonaApplication.get(getContext()).getFonaModel().getReverseGeocoderModule().search(mLocation.getGeoPos(), SEGMENT_SEARCH_RADIUS, 1, RouteCalcOptions.mapRoadUserToInt(RouteCalcOptions.RoadUser.ANY));
        if (!reverse.isEmpty()) {
            ReverseGeocoderSearchResult result = reverse.get(0);
            perpLocation = result.getPerpendicularPosition();
            // The geocoder distance is converted to meters at the point's latitude. If the
            // perpendicular foot lies more than 10 m away, the result's address is used instead of
            // the bare perpendicular position.
            double distance = GeoCalc.toMeter(perpLocation.getGeoPos().getLatitude(), result.getDistance());
            if (distance > 10) {
                perpLocation = result.getPerpAddress();
            }
        }
        // circuit type 0: duration, 1: distance
        switch(mCircuitType) {
            case 0:
                // Duration goes out in seconds (45 min gives 2700), capped by the configured
                // maximum loop distance. The distance case passes only the meters.
                post(new StartCircuitEvent(mLocation, perpLocation, mCircuitType, new CircuitOptions(mDurationMinutes * 60, mMaxDistanceMeter)));
                break;
            case 1:
                post(new StartCircuitEvent(mLocation, perpLocation, mCircuitType, new CircuitOptions(mDistanceMeters)));
                break;
            default:
                // Any other value, including the -1 unset marker if prefs held none, stops with an
                // exception.
                throw new FonaException("Unknown circuit-type: " + mCircuitType);
        }
    }

    @Override
    public ILocation getLocation() {
        return mLocation;
    }

    @Override
    public int getCircuitType() {
        return mCircuitType;
    }

    @Override
    public int getDistance() {
        return mDistanceMeters;
    }

    @Override
    public int getDuration() {
        return mDurationMinutes;
    }

    @Override
    public void setCircuitType(int circuitType) {
        mCircuitType = circuitType;
    }

    @Override
    public void onEnterLocationClicked() {
        post(new EnterLocationEvent());
    }

    @Override
    public void onEnterDurationClicked() {
        post(new EnterDurationEvent(mDurationMinutes));
    }

    @Override
    public void onEnterDistanceClicked() {
        ApplicationDefaults ad = FonaApplication.get(getContext()).getFonaModel().getApplicationDefaults();
        boolean kilometerAndMeter = Quantity.OutputFormat.KiloMeterAndMeter.equals(Quantity.mMeasurementUnit);
        // Same imperial swap as the fragment applies, but here it changes the stored distance
        // itself before it is handed to the distance entry.
        if (!kilometerAndMeter && mDistanceMeters == ad.getLoopMaxDistanceKm() * 1000) {
                mDistanceMeters = ad.getLoopMaxDistanceMiles() * 1609;
        }
        post(new EnterDistanceEvent(mDistanceMeters));
    }

    @Override
    public int getTitleId() {
        return R.string.circuitplanner_title;
    }

    private CircuitPrefs mPrefs;
    private ILocation mLocation;
    private int mCircuitType;
    private int mDurationMinutes;
    private int mDistanceMeters;
    /**
     * The loop maximum from application defaults in meters, e.g. 100 km gives 100000.
     */
    private int mMaxDistanceMeter;
    /**
     * Search radius passed to every reverse geocode call in this screen.
     */
    private static final int SEGMENT_SEARCH_RADIUS = 500;

    /**
     * Bundle keys for onSaveState and onRestoreState; each must match between the two.
     */
    private static final String KEY_LOCATION = "keyLocation";
    private static final String KEY_DURATION = "keyDuration";
    private static final String KEY_DISTANCE = "keyDistance";
    private static final String KEY_CIRCUIT_TYPE = "keyCircuitType";
}
