/*
 * Waits for a current, non-historic position fix before route calculation goes on, showing
 * progress together with the last destination and the chosen profile. onEnter posts a fix at once
 * if the last known motion state already qualifies. Otherwise onResume registers a handler on the
 * motion state provider that turns each update into progress, a GpsPositionDeterminedEvent or a
 * GpsTimeoutEvent. The handler is kept in mUpdateHandler so that onLeave and the next onResume can
 * unregister it. Destinations and profile are kept across state saving in a Bundle.
 */
package com.mirator.fona.ui.position;

import android.content.Context;
import android.os.Bundle;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.model.positioning.MotionStateProvider;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.ui.common.ProgressWithProfileFragment;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.IMotionState;

import de.unitednavigation.fona.R;

/**
 * A progress popup displayed while the app is waiting to get the current position from GPS
 */

public class GpsGetPositionScreen extends BaseScreen<ProgressWithProfileFragment> {
    /**
     * Progress units are milliseconds, so 10000 fills the bar and elapsed time can be passed to it
     * directly; the timeout below uses the same value.
     */
    private static final int MAX_PROGRESS = 10 * 1000;
    /**
     * A fix that arrives sooner is held back until this much time has passed, so the popup stays
     * visible for at least two seconds.
     */
    private static final int MIN_WAIT_MILLIS = 2 * 1000;
    private static final int MAX_WAIT_MILLIS = MAX_PROGRESS;
    private static final String KEY_DESTINATION = "keyDestination";
    private static final String KEY_PROFILE = "keyProfile";

    private RouteOptionsService.UserProfileType mProfile;
    private ILocation[] mDestinations;
    private MotionStateProvider.MotionStateUpdateHandler mUpdateHandler;

    protected GpsGetPositionScreen() {
        super(false);
    }

    protected GpsGetPositionScreen(RouteOptionsService.UserProfileType profile, ILocation... destinations ) {
        super(false);
        mProfile = profile;
        mDestinations = destinations;
    }

    public static class GpsPositionDeterminedEvent extends PayloadFlowEvent<ILocation> {
        public GpsPositionDeterminedEvent(ILocation pos) {
            super(pos);
        }
    }

    public static class GpsTimeoutEvent implements IFlowEvent {
    }

    @Override
    protected ProgressWithProfileFragment createFragment() {
        // Only the last destination is passed to the fragment, so the array must hold at least one
        // entry.
        return ProgressWithProfileFragment.newInstance(
                getContext(),
                R.string.routecalc_determining_position,
                "",
                mDestinations[mDestinations.length-1],
                mProfile,
                MAX_PROGRESS);
    }

    @Override
    protected boolean onEnter(final Context ctx) {
        FonaApplication fonaApp = FonaApplication.get(ctx);
        final IMotionState motionState = fonaApp.getFonaModel().getMotionStateProvider().getLastMotionState();
        // When a usable fix is already known, the result is posted and false is returned; true
        // leaves the wait to the handler registered in onResume.
        if (motionState.isValid() && !motionState.isHistoric()) {
            post(new GpsPositionDeterminedEvent(motionState.getPosition()));
            return false;
        }

        return true;
    }

    @Override
    protected void onResume() {
        final MotionStateProvider motionStateProvider = FonaApplication.get(getContext()).getFonaModel().getMotionStateProvider();
        // Captured once per resume, and every elapsed time in the handler is measured from here,
        // so a new resume restarts both the progress bar and the timeout.
        final long startedTime = System.currentTimeMillis();

        // The handler of an earlier resume is removed first, so only one waits at a time.
        motionStateProvider.unregisterUpdateHandler(mUpdateHandler);
        mUpdateHandler = new MotionStateProvider.MotionStateUpdateHandler() {
            @Override
            public void onUpdate(MotionStateProvider.MotionStateUpdateEvent event) {
                final IMotionState motionState = event.getPayload();
                final long diffMillis = System.currentTimeMillis() - startedTime;
                if (motionState.isValid() && !motionState.isHistoric()) {
                    // Example: a fix that arrives after 500 ms sleeps 1500 ms before it is posted.
                    if (diffMillis < MIN_WAIT_MILLIS) {
                        try {
                            Thread.sleep(MIN_WAIT_MILLIS - diffMillis);
                        } catch (InterruptedException e) {
                            // never mind
                        }
                    }
                    // Unregistering before posting keeps a later update from posting a second
                    // result.
                    motionStateProvider.unregisterUpdateHandler(this);
                    post(new GpsPositionDeterminedEvent(motionState.getPosition()));
                } else if (diffMillis >= MAX_WAIT_MILLIS) {
                    getFragment().updateProgress(MAX_PROGRESS);
                    motionStateProvider.unregisterUpdateHandler(this);
                    post(new GpsTimeoutEvent());
                } else {
                    // Example: with 4000 ms elapsed, the bar shows 40 percent of MAX_PROGRESS.
                    getFragment().updateProgress((int)diffMillis);
                }
            }
        };
        motionStateProvider.registerUpdateHandler(mUpdateHandler);
    }

    @Override
    protected void onLeave(Context context) {
        // A screen left before a fix or timeout posts no result later.
        FonaApplication.get(context).getFonaModel().getMotionStateProvider().unregisterUpdateHandler(mUpdateHandler);
        super.onLeave(context);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        GsonHelper.storeLocations(outState, KEY_DESTINATION, mDestinations);
        // The profile is stored by its enum name and read back with valueOf, so mProfile must be
        // set when state is saved.
        outState.putString(KEY_PROFILE, mProfile.name());
    }

    @Override
    protected void onRestoreState(Bundle inState) {
        mDestinations = GsonHelper.loadLocations(inState, KEY_DESTINATION);
        mProfile = RouteOptionsService.UserProfileType.valueOf( inState.getString(KEY_PROFILE));
    }

}
