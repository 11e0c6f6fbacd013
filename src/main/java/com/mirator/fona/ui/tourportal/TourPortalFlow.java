/*
 * Drives the tour portal through three states: the portal web view, a download confirmation dialog
 * and the download itself. A TourDownloadClickedEvent in the portal state stores the URL and
 * destination name in package-private fields and moves to confirmation. A positive answer enters
 * the download state, which hands those fields to a TourDownloadScreen. Either download outcome, a
 * negative answer, back or cancel leads back to the portal, and back in the portal state
 * terminates the flow with a CanceledEvent. The stored URL and name are not written in
 * onSaveState, which only delegates to the superclass.
 */
package com.mirator.fona.ui.tourportal;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.common.ui.flow.transitions.TerminateTransition;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.common.NegativEvent;
import com.mirator.fona.ui.common.PositivEvent;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

public class TourPortalFlow extends FonaFlow<Void> {

    public static class Config {
        public final boolean mShowMenuDrawer;

        public Config(boolean showMenuDrawer) {
            mShowMenuDrawer = showMenuDrawer;
        }
    }

    // Tour plan selection
    private State mTourPortalWebViewState = new State(this, "TourPortalWebViewState") {
        @Override
        public void onEnter() {
            setScreen(new TourPortalScreen(true));
        }

    };

    /**
     * Set by the TourDownloadClickedEvent transition; the confirmation and download states both
     * read them, so they must be set before the portal state is left.
     */
    String mTourToDownload;
    String mDestTourName;
    private State mTourConfirmDownloadState = new State(this, "TourConfirmDownloadState") {
        @Override
        public void onEnter() {

            Resources res = getFlowHost().getContext().getResources();

            String tourName = mTourToDownload.substring(mTourToDownload.lastIndexOf('/') + 1, mTourToDownload.length());
            String msgHeader = String.format(res.getString(R.string.tourportal_download_tour_msg), tourName);

            // The dialog's answers are handled by the transitions below, which expect PositivEvent
            // or NegativEvent.
            setScreen(new ErrorMessageScreen(
                    res.getString(R.string.tourportal_download_tour_title),
                    msgHeader,
                    res.getString(R.string.tourportal_download_tour_positive_label),
                    res.getString(R.string.tourportal_download_tour_negative_label)));
        }
    };

    private State mTourDownloadState = new State(this, "TourDownloadState") {
        @Override
        public void onEnter() {
            // A fresh download screen is created on each entry and initialised with the stored
            // fields before setScreen.
            TourDownloadScreen tourDownloadScreen = new TourDownloadScreen();
            tourDownloadScreen.init(mTourToDownload, mDestTourName);
            setScreen(tourDownloadScreen);
        }
    };

    public TourPortalFlow(IFlowHost flow, EventBus eventBus, int flags) {
        super(flow, eventBus, flags);
    }

    @Override
    public State getFonaStartState() {
        return mTourPortalWebViewState;
    }

    @Override
    public void setUpFonaTransitions() {
        // The event's first payload is the download URL and its second the destination file name,
        // in the order TourPortalScreen posts them.
        mTourPortalWebViewState.addTransition(new Transition<TourPortalScreen.TourDownloadClickedEvent>(TourPortalScreen.TourDownloadClickedEvent.class) {
            @Override
            public void onTrigger(TourPortalScreen.TourDownloadClickedEvent event) {
                mTourToDownload = event.getPayload0();
                mDestTourName = event.getPayload1();
                nextState(mTourConfirmDownloadState);
            }
        }).addTransition(new TerminateTransition<>(BackPressedEvent.class, new Flow.CanceledEvent()));

        // Only a positive answer proceeds to the download; negative, back and cancel all return to
        // the portal.
        mTourConfirmDownloadState
                .addTransition(new NoopTransition<>(PositivEvent.class, mTourDownloadState))
                .addTransition(new NoopTransition<>(NegativEvent.class, mTourPortalWebViewState))
                .addTransition(new NoopTransition<>(BackPressedEvent.class, mTourPortalWebViewState))
                .addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mTourPortalWebViewState));

        // Both outcomes return to the portal at once; success here means only that the download
        // was enqueued.
        mTourDownloadState
                .addTransition(new NoopTransition<>(TourDownloadScreen.TourDownloadSucceededEvent.class, mTourPortalWebViewState))
                .addTransition(new NoopTransition<>(TourDownloadScreen.TourDownloadFailedEvent.class, mTourPortalWebViewState));
    }

    @Override
    protected void onSaveState(Bundle outState, Gson gson) {
        super.onSaveState(outState, gson);
    }

    @Override
    protected void onRestoreState(Context context, Bundle savedState, Gson gson) {
        super.onRestoreState(context, savedState, gson);
    }

}
