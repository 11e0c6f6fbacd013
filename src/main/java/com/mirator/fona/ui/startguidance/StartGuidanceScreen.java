/*
 * Starts guidance for a tour session when the flow enters this screen; it builds no fragment of
 * its own. On enter it stops the currently active tour, if there is one, and starts guidance for
 * this session. It then hands the session to the elevation provider service, starts its elevation
 * profile and posts a GuidanceStartedEvent carrying the session. Across state saves only the
 * session's integer handle is stored, and the tour module looks the session up again on restore.
 */
package com.mirator.fona.ui.startguidance;

import android.content.Context;
import android.os.Bundle;

import com.mirator.common.ui.flow.BaseFragment;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.tour.TourSession;

public class StartGuidanceScreen extends BaseScreen<BaseFragment> {

    // Member variables.
    private static final String KEY_TOUR_SESSION = "keyTourSession";
    /**
     * Set by the second constructor or by onRestoreState; onEnter and onSaveState dereference it,
     * so it must be set before either of them runs.
     */
    private TourSession mTourSession;

    protected StartGuidanceScreen() {
        super(false);
    }

    protected StartGuidanceScreen(TourSession tourSession) {
        super(false);
        mTourSession = tourSession;
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Only the handle goes into the bundle; onRestoreState turns it back into a session
        // through the tour module.
        outState.putInt(KEY_TOUR_SESSION, mTourSession.getHandle());
    }

    @Override
    protected void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);
        mTourSession = FonaApplication.get(getContext()).
                getFonaModel()
                .getTourModule()
                .getTourSession(savedState.getInt(KEY_TOUR_SESSION));
    }

    @Override
    protected BaseFragment createFragment() {
        return null;
    }

    @Override
    protected boolean onEnter(Context context) {
        // Stop a possible active session.
        TourSession activeSession = FonaApplication.get(getContext()).getFonaModel().getTourModule().getActiveTour();
        // The previously active tour, if any, is stopped before this session's guidance is
        // started.
        if (activeSession != null)
            activeSession.stopGuidance(true);

        mTourSession.startGuidance();

        // The elevation provider receives the session before startElevationProfile is called on
        // it.
        FonaApplication.get(getContext()).getFonaModel().getElevationProviderService().setTour(mTourSession);
        mTourSession.startElevationProfile();

        post(new GuidanceStartedEvent(mTourSession));

        return false;
    }

    public static class GuidanceStartedEvent extends PayloadFlowEvent<TourSession> {
        public GuidanceStartedEvent(TourSession payload) {
            super(payload);
        }
    }
}
