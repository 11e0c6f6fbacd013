/*
 * Runs the track manager as a state machine: each State's onEnter shows a screen or starts a
 * sub-flow, and the transitions set up in setUpFonaTransitions pick the next state from the event
 * that screen or sub-flow posts. Later states read the picked track, its loaded tour and the
 * guidance profile from fields set by earlier ones. A list click sets mTrackFileData, a details
 * action sets mTour, and the calculate step or the bearing choice sets mProfileType. Of these, the
 * track and the tour's handle are saved with the instance state.
 */
package com.mirator.fona.ui.trackmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.altitudeprofile.AltitudeProfileScreen;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.common.NegativEvent;
import com.mirator.fona.ui.common.PositivEvent;
import com.mirator.fona.ui.startguidance.StartGuidanceArgs;
import com.mirator.fona.ui.startguidance.StartGuidanceFlow;
import com.mirator.fona.ui.trackimport.TrackImportFlow;
import com.mirator.fona.ui.tripcomputer.RouteInfoSelectionScreen;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

/**
 * Flow of the track manager: the track list, track import, and the details of one track with
 * its actions (rename, delete, reverse, navigate along it). Navigating goes through choosing how
 * to join the track (from its start or directly) and how to follow it (as a calculated route or
 * by bearing) into start guidance. Back from the list ends the flow with CanceledEvent;
 * GuidanceStartedEvent passes on to the parent flow.
 */
public class TrackManagerFlow extends FonaFlow<Void> {

    /**
     * Bundle keys written by onSaveState and read by onRestoreState.
     */
    private static final String KEY_TRACK_FILE_DATA = "keyTMFTrackFileData";
    private static final String KEY_TOUR_HANDLE = "keyTMFTourHandle";

    /**
     * Built once per flow; each sub-flow state starts a new sub-flow from them, the argument
     * factories with arguments built from the current track and tour.
     */
    private FlowFactory<TrackImportFlow, TrackImportFlow.Config> mTrackImportFlowFactory =
            new FlowFactory<>(TrackImportFlow.class, new TrackImportFlow.Config());
    private ArgFlowFactory<TrackRenameFlow, Void, TrackRenameFlow.Args> mTrackRenameFlowFactory =
            new ArgFlowFactory<>(TrackRenameFlow.class, null);
    private ArgFlowFactory<StartGuidanceFlow, Void, StartGuidanceArgs> mStartGuidanceFlowFactory =
            new ArgFlowFactory<>(StartGuidanceFlow.class, null);

    /**
     * The track picked in the list; the details and all track actions work on it.
     */
    private TrackFileData mTrackFileData;
    /**
     * The tour session the details screen loaded the track into, as carried by its action events.
     */
    private TourSession mTour;
    /**
     * Profile of the guidance; bearing unless the track was calculated as a route.
     */
    private RouteOptionsService.UserProfileType mProfileType;
    /**
     * Tag and trip computer of the route info view tapped on the details screen, stored by
     * RouteInfoSelectedEvent for the selection screen.
     */
    private Object mRouteInfoViewTag;
    private TripComputer mTripComputer;

    private State mTrackManagerState = new State(this, "TrackManagerState") {
        @Override
        public void onEnter() {
            // The kept screen reloads both lists when it resumes.
            setScreen(getScreen() == null ? new TrackManagerScreen() : getScreen());
        }
    };

    private State mTrackImportState = new State(this, "TrackImportState") {
        @Override
        public void onEnter() {
            // The import sub-flow ends with CompletedEvent or CanceledEvent, and both lead back to
            // the list.
            startSubFlow(mTrackImportFlowFactory);
        }
    };

    private State mTrackDetailsState = new State(this, "TrackDetailsState") {
        @Override
        public void onEnter() {
            // Coming back from an action keeps the screen and its tour; another track gets a new
            // screen.
            TrackDetailsScreen screen = (TrackDetailsScreen) getScreen();
            // Compared by reference, so the same TrackFileData object keeps the screen even after
            // a rename has changed its file.
            if (screen == null || screen.getTrackFileData() != mTrackFileData) {
                screen = new TrackDetailsScreen();
                screen.init(mTrackFileData);
            }
            setScreen(screen);
        }
    };

    private State mRouteInfoSelectionState = new State(this, "RouteInfoSelectionState") {
        @Override
        public void onEnter() {
            // A new selection screen on each entry, built from the values stored by the last
            // RouteInfoSelectedEvent.
            setScreen(new RouteInfoSelectionScreen(mRouteInfoViewTag, false, true, false, mTripComputer));
        }
    };

    private State mTrackRenameState = new State(this, "TrackRenameState") {
        @Override
        public void onEnter() {
            // Renames the picked track's current file; the sub-flow's outcomes are handled by the
            // transitions of mTrackRenameState.
            startSubFlow(mTrackRenameFlowFactory,
                    new TrackRenameFlow.Args(TrackRenameFlow.FlowContext.RenameExistingTrack, mTrackFileData.getFile()));
        }
    };

    private State mConfirmDeletionState = new State(this, "ConfirmDeletionState") {
        @Override
        public void onEnter() {
            Resources res = getContext().getResources();
            // The track's file name is the one argument formatted into delete_track_msg;
            // PositivEvent goes on to the deletion, while NegativEvent or back return to the
            // details.
            setScreen(new ErrorMessageScreen(
                    res.getString(R.string.delete_track_title),
                    String.format(res.getString(R.string.delete_track_msg), mTrackFileData.getFile().getName()),
                    res.getString(R.string.delete_track_positiv_label),
                    res.getString(R.string.delete_track_negativ_label)));
        }
    };

    private State mTrackDeleteState = new State(this, "TrackDeleteState") {
        @Override
        public void onEnter() {
            // The screen performs the deletion and posts DeletionSucceededEvent or
            // DeletionFailedEvent.
            TrackDeleteScreen screen = new TrackDeleteScreen();
            screen.init(mTrackFileData.getFile());
            setScreen(screen);
        }
    };

    private State mReverseTrackState = new State(this, "ReverseTrackState") {
        @Override
        public void onEnter() {
            ReverseTrackScreen screen = new ReverseTrackScreen();
            // Needs mTour, which TourActionTransition sets before it enters this state.
            screen.init(mTour, mTrackFileData);
            setScreen(screen);
        }
    };

    private State mSelectTrackStartState = new State(this, "SelectTrackStartState") {
        @Override
        public void onEnter() {
            SelectTrackStartScreen screen = new SelectTrackStartScreen();
            screen.init(mTour, mTrackFileData);
            setScreen(screen);
        }
    };

    private State mSelectConvertTrackState = new State(this, "SelectConvertTrackState") {
        @Override
        public void onEnter() {
            setScreen(new SelectConvertTrackScreen());
        }
    };

    private State mCalculateTrackState = new State(this, "CalculateTrackState") {
        @Override
        public void onEnter() {
            // The profile is read from the saved route preferences on every entry; start guidance
            // uses it if the calculation succeeds.
            mProfileType = RouteCalcPreferences.load().getActualProfileType();
            CalculateTrackScreen screen = new CalculateTrackScreen();
            screen.init(mTour, mTrackFileData, mProfileType);
            setScreen(screen);
        }
    };

    private State mUpdateTrackStartState = new State(this, "UpdateTrackStartState") {
        @Override
        public void onEnter() {
            // Reached both after a calculated route and after the bearing choice; only
            // TrackStartUpdatedEvent leads on from here, into start guidance.
            setScreen(new UpdateTrackStartScreen(mTour, false));
        }
    };

    private State mStartGuidanceState = new State(this, "StartGuidanceState") {
        @Override
        public void onEnter() {
            // The destination comes from the track; mProfileType is Bearing or the preference
            // profile, depending on the path taken.
            startSubFlow(mStartGuidanceFlowFactory,
                    new StartGuidanceArgs(mTour, mProfileType, mTrackFileData.getDestinationAddress()));
        }
    };

    public TrackManagerFlow(IFlowHost flowHost, EventBus eventBus, int depth) {
        super(flowHost, eventBus, depth);
    }

    @Override
    public State getFonaStartState() {
        return mTrackManagerState;
    }

    /**
     * Takes the tour of a details action. Without it the track is still loading, so the action
     * waits and the details stay.
     */
    private class TourActionTransition<E extends PayloadFlowEvent<TourSession>> extends Transition<E> {
        /**
         * The state to enter once the event carries a tour.
         */
        private State mActionState;

        TourActionTransition(Class<E> eventClass, State actionState) {
            super(eventClass);
            mActionState = actionState;
        }

        @Override
        public void onTrigger(E event) {
            // Stores even a null payload, so an action fired while loading also clears a tour left
            // from before.
            mTour = event.getPayload();
            // Re-entering the details keeps the same screen because the track is unchanged, so the
            // user can tap the action again once loading ends.
            nextState(mTour != null ? mActionState : mTrackDetailsState);
        }
    }

    @Override
    public void setUpFonaTransitions() {
        // Back on the list keeps the default: the flow ends with CanceledEvent.
        mTrackManagerState
                .addTransition(new Transition<TrackManagerScreen.TrackItemClickedEvent>(TrackManagerScreen.TrackItemClickedEvent.class) {
                    @Override
                    public void onTrigger(TrackManagerScreen.TrackItemClickedEvent event) {
                        // A new pick clears the previous track's tour, so no action can run on a
                        // stale tour before the details load the new one.
                        mTrackFileData = event.getPayload();
                        mTour = null;
                        nextState(mTrackDetailsState);
                    }
                })
                .addTransition(new NoopTransition<TrackManagerScreen.TrackImportClickedEvent>(TrackManagerScreen.TrackImportClickedEvent.class, mTrackImportState));

        // Whether the import completed or was canceled, the list is shown again.
        mTrackImportState
                .addTransition(new NoopTransition<Flow.CompletedEvent>(Flow.CompletedEvent.class, mTrackManagerState))
                .addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mTrackManagerState));

        // Rename needs only the file and goes straight to its state, while delete, reverse and
        // navigate need the loaded tour and pass through TourActionTransition. A failed load
        // returns to the list.
        mTrackDetailsState
                .addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mTrackManagerState))
                .addTransition(new NoopTransition<TrackDetailsScreen.LoadTrackFailedEvent>(TrackDetailsScreen.LoadTrackFailedEvent.class, mTrackManagerState))
                .addTransition(new NoopTransition<TrackDetailsScreen.ActionEditNameEvent>(TrackDetailsScreen.ActionEditNameEvent.class, mTrackRenameState))
                .addTransition(new TourActionTransition<TrackDetailsScreen.ActionDeleteTrackEvent>(TrackDetailsScreen.ActionDeleteTrackEvent.class, mConfirmDeletionState))
                .addTransition(new TourActionTransition<TrackDetailsScreen.ActionReverseTrackEvent>(TrackDetailsScreen.ActionReverseTrackEvent.class, mReverseTrackState))
                .addTransition(new TourActionTransition<TrackDetailsScreen.ActionCalculateStartTrackEvent>(TrackDetailsScreen.ActionCalculateStartTrackEvent.class, mSelectTrackStartState))
                .addTransition(new Transition<AltitudeProfileScreen.RouteInfoSelectedEvent>(AltitudeProfileScreen.RouteInfoSelectedEvent.class) {
                    @Override
                    public void onTrigger(AltitudeProfileScreen.RouteInfoSelectedEvent event) {
                        mRouteInfoViewTag = event.getPayload0();
                        mTripComputer = event.getPayload1();
                        // The details screen is kept while this selection is shown and is found
                        // again on return, because the track has not changed.
                        nextState(mRouteInfoSelectionState);
                    }
                });

        // Both a chosen configuration and back return to the details.
        mRouteInfoSelectionState
                .addTransition(new NoopTransition<RouteInfoSelectionScreen.RouteInfoConfigSelectedEvent>(RouteInfoSelectionScreen.RouteInfoConfigSelectedEvent.class, mTrackDetailsState))
                .addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mTrackDetailsState));

        // A renamed track keeps its details under the new file; a track deleted from the rename
        // screen leaves the details.
        mTrackRenameState
                .addTransition(new Transition<TrackRenameScreen.RenameTrackSucceededEvent>(TrackRenameScreen.RenameTrackSucceededEvent.class) {
                    @Override
                    public void onTrigger(TrackRenameScreen.RenameTrackSucceededEvent event) {
                        // Changes the file on the same TrackFileData object, so the details state
                        // finds that its screen still matches and keeps it.
                        mTrackFileData.setFile(event.getNewFile());
                        nextState(mTrackDetailsState);
                    }
                })
                .addTransition(new NoopTransition<TrackRenameFlow.RenameTrackCanceledEvent>(TrackRenameFlow.RenameTrackCanceledEvent.class, mTrackDetailsState))
                .addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mTrackDetailsState))
                .addTransition(new NoopTransition<TrackDeleteScreen.DeletionSucceededEvent>(TrackDeleteScreen.DeletionSucceededEvent.class, mTrackManagerState))
                .addTransition(new NoopTransition<TrackDeleteScreen.DeletionFailedEvent>(TrackDeleteScreen.DeletionFailedEvent.class, mTrackDetailsState));

        // Positive goes on to delete; negative and back keep the track and return to the details.
        mConfirmDeletionState
                .addTransition(new NoopTransition<PositivEvent>(PositivEvent.class, mTrackDeleteState))
                .addTransition(new NoopTransition<NegativEvent>(NegativEvent.class, mTrackDetailsState))
                .addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mTrackDetailsState));

        // The tour of a deleted track has nothing left to show, so it is deleted too.
        mTrackDeleteState
                .addTransition(new Transition<TrackDeleteScreen.DeletionSucceededEvent>(TrackDeleteScreen.DeletionSucceededEvent.class) {
                    @Override
                    public void onTrigger(TrackDeleteScreen.DeletionSucceededEvent event) {
                        // Only on success, with the tour set by the delete action; a failed
                        // deletion keeps the tour and returns to the details.
                        FonaApplication.get(getContext()).getFonaModel().getTourModule().deleteTourSession(mTour);
                        // Cleared so that neither a saved state nor a later action refers to the
                        // deleted session.
                        mTour = null;
                        nextState(mTrackManagerState);
                    }
                })
                .addTransition(new NoopTransition<TrackDeleteScreen.DeletionFailedEvent>(TrackDeleteScreen.DeletionFailedEvent.class, mTrackDetailsState));

        // The details recalculate the reversed track when they resume.
        mReverseTrackState
                .addTransition(new NoopTransition<ReverseTrackScreen.ReverseSucceededEvent>(ReverseTrackScreen.ReverseSucceededEvent.class, mTrackDetailsState))
                .addTransition(new NoopTransition<ReverseTrackScreen.ReverseFailedEvent>(ReverseTrackScreen.ReverseFailedEvent.class, mTrackDetailsState));

        // Both start choices lead to the same conversion screen; this flow does not store which
        // one was made.
        mSelectTrackStartState
                .addTransition(new NoopTransition<SelectTrackStartScreen.ToStartClickedEvent>(SelectTrackStartScreen.ToStartClickedEvent.class, mSelectConvertTrackState))
                .addTransition(new NoopTransition<SelectTrackStartScreen.DirectClickedEvent>(SelectTrackStartScreen.DirectClickedEvent.class, mSelectConvertTrackState))
                .addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mTrackDetailsState));

        // Converting goes through calculation with the preference profile; following by bearing
        // skips the calculation and sets the profile in its transition.
        mSelectConvertTrackState
                .addTransition(new NoopTransition<SelectConvertTrackScreen.ConvertToRouteClickedEvent>(SelectConvertTrackScreen.ConvertToRouteClickedEvent.class, mCalculateTrackState))
                .addTransition(new Transition<SelectConvertTrackScreen.TracKBearingClickedEvent>(SelectConvertTrackScreen.TracKBearingClickedEvent.class) {
                    @Override
                    public void onTrigger(SelectConvertTrackScreen.TracKBearingClickedEvent event) {
                        // The details loaded the track for bearing, so it is followed as it is.
                        mProfileType = RouteOptionsService.UserProfileType.Bearing;
                        nextState(mUpdateTrackStartState);
                    }
                })
                .addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mSelectTrackStartState));

        // A calculated track goes on to the start update with the profile set when the calculation
        // state was entered; back returns to the conversion choice.
        mCalculateTrackState
                .addTransition(new NoopTransition<CalculateTrackScreen.TrackCalculatedEvent>(CalculateTrackScreen.TrackCalculatedEvent.class, mUpdateTrackStartState))
                .addTransition(new Transition<CalculateTrackScreen.TrackCalculationFailedEvent>(CalculateTrackScreen.TrackCalculationFailedEvent.class) {
                    // The failure message gets the computation result's value, or an empty string
                    // when the event carries none.
                    @Override
                    public void onTrigger(CalculateTrackScreen.TrackCalculationFailedEvent event) {
                        // The screen has set the track back to bearing; the user chooses again.
                        Toast.makeText(getContext(), String.format(getContext().getString(R.string.routecalc_error_calculating_msg_other),
                                event.getComputeSptResult() == null ? "" : event.getComputeSptResult().getValue()), Toast.LENGTH_LONG).show();
                        nextState(mSelectConvertTrackState);
                    }
                })
                .addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mSelectConvertTrackState));

        mUpdateTrackStartState
                .addTransition(new NoopTransition<UpdateTrackStartScreen.TrackStartUpdatedEvent>(UpdateTrackStartScreen.TrackStartUpdatedEvent.class, mStartGuidanceState));

        // GuidanceStartedEvent is left to the parent flow, which returns to the map.
        mStartGuidanceState
                .addTransition(new NoopTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class, mTrackDetailsState));
    }

    /**
     * The track is saved as JSON and the tour by its handle, which the tour module resolves again.
     */
    @Override
    protected void onSaveState(Bundle outState, Gson gson) {
        // The parent's state is saved first; each key is written only for a non-null field, so the
        // restore has to cope with its absence.
        super.onSaveState(outState, gson);
        if (mTrackFileData != null) {
            // The track is stored by value as JSON, so a restore yields a new object, and the
            // details state, which compares by reference, then builds a fresh screen.
            outState.putString(KEY_TRACK_FILE_DATA, gson.toJson(mTrackFileData));
        }
        if (mTour != null) {
            // The session object is not stored, only its handle, which is looked up again on
            // restore.
            outState.putInt(KEY_TOUR_HANDLE, mTour.getHandle());
        }
    }

    @Override
    protected void onRestoreState(Context context, Bundle savedInstanceState, Gson gson) {
        super.onRestoreState(context, savedInstanceState, gson);
        // Without the key getString returns null and Gson.fromJson returns null for it, so a flow
        // saved before any pick restores with no track.
        mTrackFileData = gson.fromJson(savedInstanceState.getString(KEY_TRACK_FILE_DATA), TrackFileData.class);
        // Checked with containsKey because getInt would return 0 for a missing key, and that would
        // be looked up as a handle.
        if (savedInstanceState.containsKey(KEY_TOUR_HANDLE)) {
            mTour = FonaApplication.get(context).getFonaModel().getTourModule()
                    .getTourSession(savedInstanceState.getInt(KEY_TOUR_HANDLE));
        }
    }
}
