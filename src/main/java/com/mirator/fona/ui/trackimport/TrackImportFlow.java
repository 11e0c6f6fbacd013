/*
 * Runs the track import as a state machine with five states: picking files, resolving names
 * already in use, confirming, waiting for the import and showing an error. Screens publish events,
 * and the transitions set up in setUpFonaTransitions react to them by storing a payload in
 * mImportedTracks or mErrorMsg and moving to another state. Each state's onEnter then builds and
 * sets the next screen. Those two fields are the only data passed between states, so the confirm,
 * naming and wait states must be entered only after a transition has filled mImportedTracks. Back
 * while picking, naming or waiting ends the flow as canceled.
 */
package com.mirator.fona.ui.trackimport;

import android.content.res.Resources;
import android.widget.Toast;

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
import com.mirator.fona.ui.trackimport.alreadyusedname.AlreadyUsedNameScreen;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class TrackImportFlow extends FonaFlow<TrackImportFlow.Config> {

    /**
     * Carries no settings; it only fills the type parameter of FonaFlow.
     */
    static public class Config {
    }


    /**
     * Track list carried by the picker's events, replaced by every TrackImportEvent and
     * TrackNameAlreadyInUseEvent; the naming, confirm and wait states read it when they build
     * their screens.
     */
    ArrayList<String> mImportedTracks;

    /**
     * Text delivered by the last TrackImportFailedEvent and shown by the error state.
     */
    String mErrorMsg;


    public TrackImportFlow(IFlowHost flowHostIn, EventBus globalBusIn, int screenIdIn) {
        super(flowHostIn, globalBusIn, screenIdIn);
    }


    // ===========================================================================
    // ============== States
    // ===========================================================================

    private State mTrackImportStartState = new State(this, "TrackImportStartState") {
        @Override
        public void onEnter() {
            TrackImportScreen screen = (TrackImportScreen) getScreen();

            // Reuses the TrackImportScreen that getScreen returns and creates one only when it
            // returns null, so returning to this state keeps the existing picker.
            screen = (screen == null) ? new TrackImportScreen() : screen;

            setScreen(screen);
        }
    };


    private State mTrackNameAlreadyInUseState =
            new State(this, "TrackNameAlreadyInUseState") {
                @Override
                public void onEnter() {

                    // Built from the list stored by the TrackNameAlreadyInUseEvent transition.
                    AlreadyUsedNameScreen screen = new AlreadyUsedNameScreen(mImportedTracks);

                    setScreen(screen);
                }
            };


    private State mConfirmImportState =
            new State(this, "ConfirmImportState") {
                @Override
                public void onEnter() {
                    Resources resources = getFlowHost().getContext().getResources();
                    String msg;

                    // Picks the message by count. With 1 track the single message is used with no
                    // arguments; with 3 tracks track_import_multiple_msg is formatted with 3. An
                    // empty list also takes the multiple branch, formatted with 0.
                    if (mImportedTracks.size() == 1)
                        msg = String.format(resources.getString(R.string.track_import_msg));
                    else {
                        msg = String.format(resources.getString(R.string.track_import_multiple_msg), mImportedTracks.size());
                    }

                    // Used as a yes/no dialog: this state's transitions move on to the wait state
                    // on PositivEvent and back to the picker on NegativEvent or Back.
                    ErrorMessageScreen screen = new ErrorMessageScreen(resources.getString(R.string.track_import_msg_title),
                                                                        msg,
                                                                        resources.getString(R.string.track_import_positive_label),
                                                                        resources.getString(R.string.track_import_negative_label));

                    setScreen(screen);
                }
            };


    private State mTrackImportWaitState =
            new State(this, "TrackImportWaitState") {
                @Override
                public void onEnter() {

                    // The progress screen gets the confirmed track list; this state's transitions
                    // react to TracksImportedEvent, TrackImportFailedEvent and
                    // TrackImportCanceledEvent.
                    TrackImportProgressScreen screen = new TrackImportProgressScreen(mImportedTracks);
                    setScreen(screen);
                }
            };


    private State mImportErrorState = new State(this, "ImportErrorState") {
        @Override
        public void onEnter() {
            Resources resources = getFlowHost().getContext().getResources();
            String msg;

            // mErrorMsg is inserted into the failed message as its format argument.
            msg = String.format(resources.getString(R.string.track_import_failed_msg), mErrorMsg);

            ErrorMessageScreen screen = new ErrorMessageScreen(resources.getString(R.string.track_import_failed_title),
                    msg,
                    resources.getString(R.string.track_import_failed_positive_label),
                    resources.getString(R.string.track_import_failed_negative_label));

            setScreen(screen);
        }
    };

    //============== getFonaStartState() ==========================================
    @Override
    public State getFonaStartState() {
        // Every run of the flow starts on the file picker.
        return mTrackImportStartState;
    }


    //============== setUpFonaTransitions() =======================================
    @SuppressWarnings( { "rawtypes", "unchecked" } )
    @Override
    public void setUpFonaTransitions() {

        //======================================================================================================
        //========================== S-T-A-R-T ===============================================================
        //======================================================================================================
        mTrackImportStartState
                .addTransition(
                        new Transition<TrackImportScreen.TrackImportEvent>(TrackImportScreen.TrackImportEvent.class) {

                            @Override
                            public void onTrigger(TrackImportScreen.TrackImportEvent event) {


                                // The unchecked cast, covered by the SuppressWarnings above, needs
                                // the payload to be an ArrayList; the element type is not checked
                                // until the strings are read.
                                mImportedTracks = (ArrayList<String>) event.getPayload();

                                // A selection from the picker always passes through the confirm
                                // dialog before the wait state is reached.
                                nextState(mConfirmImportState);
                            }
                        }
                )
                .addTransition(
                        new Transition<TrackImportScreen.TrackNameAlreadyInUseEvent>(TrackImportScreen.TrackNameAlreadyInUseEvent.class) {
                            @Override
                            public void onTrigger(TrackImportScreen.TrackNameAlreadyInUseEvent event) {

                                // Stored so AlreadyUsedNameScreen can be built from it when the
                                // naming state is entered.
                                mImportedTracks = (ArrayList<String>) event.getPayload();

                                nextState(mTrackNameAlreadyInUseState);
                            }
                        }
                )
                .addTransition(
                        new TerminateTransition<>(BackPressedEvent.class, new Flow.CanceledEvent())
                );


        //======================================================================================================
        //========================== N-A-M-E-A-L-R-E-A-D-Y-I-N-U-S-E =========================================
        //======================================================================================================
        mTrackNameAlreadyInUseState
                .addTransition(
                        new Transition<TrackImportScreen.CancelImportEvent>(TrackImportScreen.CancelImportEvent.class) {
                            @Override
                            public void onTrigger(TrackImportScreen.CancelImportEvent event) {
                                // Cancelling the naming step returns to the picker, which reuses
                                // its existing screen, rather than ending the flow.
                                nextState(mTrackImportStartState);
                            }
                        }
                )
                .addTransition(
                        new Transition<TrackImportScreen.TrackImportEvent>(TrackImportScreen.TrackImportEvent.class) {
                            @Override
                            public void onTrigger(TrackImportScreen.TrackImportEvent event) {

                                // A TrackImportEvent seen in this state replaces the stored list
                                // and proceeds to confirmation, just as one from the picker does.
                                mImportedTracks = (ArrayList<String>) event.getPayload();

                                nextState(mConfirmImportState);
                            }
                        }
                )
                .addTransition(
                        new TerminateTransition<>(BackPressedEvent.class, new Flow.CanceledEvent())
        );


        //======================================================================================================
        //========================== C-O-N-F-I-R-M-I-M-P-O-R-T ================================================
        //======================================================================================================
        mConfirmImportState
                .addTransition(
                        new NoopTransition<>(BackPressedEvent.class, mTrackImportStartState)
                )
                .addTransition(
                        new NoopTransition<>(NegativEvent.class, mTrackImportStartState)
                )
                .addTransition(
                        new NoopTransition<>(PositivEvent.class, mTrackImportWaitState)
                );


        //======================================================================================================
        //========================== T-R-A-C-K-I-M-P-O-R-T-W-A-I-T ===========================================
        //======================================================================================================
        mTrackImportWaitState
                .addTransition(
                        new Transition<TrackImportProgressScreen.TracksImportedEvent>(TrackImportProgressScreen.TracksImportedEvent.class) {
                            @Override
                            public void onTrigger(TrackImportProgressScreen.TracksImportedEvent event) {

                                // display Toast of successful import
                                Toast.makeText(getContext(), mImportedTracks.size() <= 1 ? R.string.track_import_success_msg : R.string.track_import_success_multiple_msg , Toast.LENGTH_SHORT).show();

                                // The toast above picks its text by count: 0 or 1 tracks give the
                                // single message, 2 or more the multiple one. The flow then ends
                                // as completed, whereas Back in this state ends it as canceled.
                                terminate(new Flow.CompletedEvent());
                            }
                        }
                )
                .addTransition(

                        new Transition<TrackImportProgressScreen.TrackImportFailedEvent>(TrackImportProgressScreen.TrackImportFailedEvent.class) {
                            @Override
                            public void onTrigger(TrackImportProgressScreen.TrackImportFailedEvent event) {

                                // Kept for the error state, which formats it into its message on
                                // entry.
                                mErrorMsg = event.getPayload();

                                nextState(mImportErrorState);
                            }
                        }
                )
                .addTransition(

                        new Transition<TrackImportProgressScreen.TrackImportCanceledEvent>(TrackImportProgressScreen.TrackImportCanceledEvent.class) {
                            @Override
                            public void onTrigger(TrackImportProgressScreen.TrackImportCanceledEvent event) {
                                // A canceled import returns to the picker instead of ending the
                                // flow.
                                nextState(mTrackImportStartState);
                            }
                        }
                )
                .addTransition(
                        new TerminateTransition<>(BackPressedEvent.class, new Flow.CanceledEvent())
                );

        //======================================================================================================
        //========================== I-M-P-O-R-T-E-R-R-O-R ===================================================
        //======================================================================================================
        mImportErrorState
                .addTransition(
                        new NoopTransition<>(BackPressedEvent.class, mTrackImportStartState)
                )
                .addTransition(
                        new NoopTransition<>(NegativEvent.class, mTrackImportStartState)
                )
                .addTransition(
                        new NoopTransition<>(PositivEvent.class, mTrackImportStartState)
                );

    }


}
