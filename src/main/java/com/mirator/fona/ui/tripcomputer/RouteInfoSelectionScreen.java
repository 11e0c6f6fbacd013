/*
 * Hosts the value selection list and answers its callback. It reports the tour, track and track2
 * mode flags it was built with and hands out a TripComputer. When an entry is picked, it stores
 * the picked key under the clicked view's tag string in TripComputerPreferences, then posts
 * RouteInfoConfigSelectedEvent. The flags and the tag survive saved state, the tag as JSON text.
 * The TripComputer is not saved and is fetched again from the application model when missing.
 */
package com.mirator.fona.ui.tripcomputer;

import android.content.Context;
import android.os.Bundle;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.FlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.prefs.TripComputerPreferences;

import de.unitednavigation.fona.R;

import timber.log.Timber;

/**
 * Screen for choosing which trip computer value a view shows.
 *
 */
public class RouteInfoSelectionScreen extends BaseScreen<RouteInfoSelectionFragment> implements RouteInfoSelectionFragment.Callback {

    private static final String KEY_ROUTE_INFO_IS_TOUR = "keyRoutInfoIsTour";

    private static final String KEY_ROUTE_INFO_IS_TRACK = "keyRoutInfoIsTrack";

    private static final String KEY_ROUTE_INFO_IS_TRACK2 = "keyRoutInfoIsTrack2";

    private static final String KEY_ROUTE_INFO_IS_DEVICE = "keyRoutInfoIsDevice";

    private static final String KEY_ROUTE_INFO_TAG = "keyRoutInfoTag";

    /** Tag of a clicked view for storing a new config */
    private Object mViewTag;

    /**
     * These are boxed, but every constructor and onRestoreState assign them, so the unboxing
     * getters always see a value.
     */
    private Boolean mIsTour;
    private Boolean mIsTrack;
    private Boolean mIsTrack2;
    private TripComputer mTripComputer;


    public static class RouteInfoConfigSelectedEvent extends FlowEvent {}


    public RouteInfoSelectionScreen() {
        // Defaults are tag -1, all modes false and no TripComputer; with every flag false the
        // fragment lists all values.
        this(-1, false, false, false, null);
    }

    public RouteInfoSelectionScreen(Object tag, boolean isTour, boolean isTrack, boolean isTrack2,
            TripComputer tripComputer) {
        super(false);
        mViewTag = tag;
        mIsTour = isTour;
        mIsTrack = isTrack;
        mIsTrack2 = isTrack2;
        mTripComputer = tripComputer;
    }

    @Override
    protected RouteInfoSelectionFragment createFragment() {
        return new RouteInfoSelectionFragment();
    }

    @Override
    public int getTitleId() {
        return R.string.configure_tripcomputer_actionbartitle;
    }


    @Override
    public boolean onEnter(Context context) {
        if (mTripComputer == null) { // get trip computer from model if none was given.
            mTripComputer = FonaApplication.get(context).getFonaModel().getTripComputer();
        }
        return super.onEnter(context);
    }

    /**
     * Storing the given info for the selected one.
     */
    @Override
    public void onRouteInfoItemSelected(String key) {
        Timber.d("RouteInfo", "Saving view with tag = " + mViewTag.toString());
        TripComputerPreferences tripComputerPrefs =  TripComputerPreferences.load();
        // The stored config key is the tag's string form, so tag -1 is stored as "-1".
        tripComputerPrefs.addConfig(mViewTag.toString(), key);
        tripComputerPrefs.save();

        post(new RouteInfoConfigSelectedEvent());
    }

    @Override
    public boolean isTour() {
        return mIsTour;
    }

    @Override
    public boolean isTrack() {
        return mIsTrack;
    }

    @Override
    public boolean isTrack2() {
        return mIsTrack2;
    }

    @Override
    public TripComputer getTripComputer() {
        if (mTripComputer == null) { // get trip computer from model if none was given.
            // Same fallback as onEnter, so a call that arrives before onEnter still gets the
            // model's TripComputer.
            mTripComputer = FonaApplication.get(getContext()).getFonaModel().getTripComputer();
        }
        return mTripComputer;
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);

        outState.putBoolean(KEY_ROUTE_INFO_IS_TOUR, mIsTour);
        outState.putBoolean(KEY_ROUTE_INFO_IS_TRACK, mIsTrack);
        outState.putBoolean(KEY_ROUTE_INFO_IS_TRACK2, mIsTrack2);
        // The tag is an Object of unknown type, so it is stored as JSON text; an Integer 3 becomes
        // "3".
        String tag = GsonHelper.gsonInstance().toJson(mViewTag);
        outState.putString(KEY_ROUTE_INFO_TAG, tag);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        // A missing key reads as false.
        mIsTour = savedInstanceState.getBoolean(KEY_ROUTE_INFO_IS_TOUR);
        mIsTrack = savedInstanceState.getBoolean(KEY_ROUTE_INFO_IS_TRACK);
        mIsTrack2 = savedInstanceState.getBoolean(KEY_ROUTE_INFO_IS_TRACK2);
        String viewTag = savedInstanceState.getString(KEY_ROUTE_INFO_TAG);
        // Gson reads a JSON number into Object as a Double, so "-1" comes back as -1.0, whose
        // toString would no longer match the stored key; the check below turns it into Long -1.
        mViewTag = (Object) GsonHelper.gsonInstance().fromJson(viewTag, Object.class);
        if (mViewTag instanceof Double && ((Double) mViewTag) == Math.floor((Double) mViewTag)) {
            // Whole numbers get back their integral form so toString() yields the same key.
            mViewTag = ((Double) mViewTag).longValue();
        }
    }


}
