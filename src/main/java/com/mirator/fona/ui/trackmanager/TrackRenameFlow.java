/*
 * Runs the save, rename and delete dialog for one track file as a small state machine that starts
 * in the rename state. That state shows TrackRenameScreen, and the flow reacts to the events that
 * screen and the message screens post. A successful rename, or any finished deletion, ends the
 * flow with that event. Back presses and negative answers either end the flow with
 * RenameTrackCanceledEvent or return it to the rename state. A failed rename stores its target in
 * mNewFile for the failure message, and deletion always passes through a confirmation state first.
 */
package com.mirator.fona.ui.trackmanager;

import android.content.res.Resources;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.common.ui.flow.transitions.TerminateTransition;
import com.mirator.fona.ui.FonaArgFlow;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.common.NegativEvent;
import com.mirator.fona.ui.common.PositivEvent;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

import java.io.File;

public class TrackRenameFlow extends FonaArgFlow<TrackRenameFlow.Args, Void> {

    /**
     * Tells the rename screen whether a freshly recorded track is being saved or an existing one
     * renamed; it picks the title and the success toast.
     */
    public enum FlowContext {SaveNewTrack, RenameExistingTrack}

    private State mTrackRenameState = new State(this, "TrackRenameState") {
        @Override
        public void onEnter() {
            // Reuses the screen from getScreen() when there is one, so returning after a failure
            // or a declined deletion keeps the same TrackRenameScreen. init still runs each time
            // and resets its preset name to the old file's base name.
            TrackRenameScreen screen = (getScreen() == null) ? new TrackRenameScreen() : (TrackRenameScreen) getScreen();
            screen.init(getArgs().getOldFile(), getArgs().getFlowContext());
            setScreen(screen);
        }
    };

    /**
     * Target of the last failed rename. The RenameTrackFailedEvent transition sets it just before
     * entering mRenameFailedState, and it is cleared once that state has built its message.
     */
    private File mNewFile;
    private State mRenameFailedState = new State(this, "RenameFailedState") {
        @Override
        public void onEnter() {
            Resources res = getFlowHost().getContext().getResources();

            int message_id;
            // An existing target selects the exists message, and any other failure selects the
            // generic message; both are formatted with the target's file name. Example: renaming
            // to b.gpx while b.gpx exists gives the exists message.
            if (mNewFile.exists() == true) {
                message_id = R.string.rename_track_failed_exists_msg;
            } else {
                message_id = R.string.rename_track_failed_other_msg;
            }

            ErrorMessageScreen screen = new ErrorMessageScreen(
                    res.getString(R.string.rename_track_failed_title),
                    String.format(res.getString(message_id), mNewFile.getName()),
                    res.getString(R.string.rename_track_failed_positiv_label),
                    res.getString(R.string.rename_track_failed_negativ_label));
            setScreen(screen);

            // Precondition: mNewFile is non-null on entry. It is cleared here so a later entry
            // cannot reuse an old target.
            mNewFile = null;
        }
    };

    /**
     * Asks the user to confirm deleting the old file, which the message names.
     */
    private State mConfirmDeletionState = new State(this, "ConfirmDeletionState") {
        @Override
        public void onEnter() {
            Resources res = getFlowHost().getContext().getResources();

            ErrorMessageScreen screen = new ErrorMessageScreen(
                    res.getString(R.string.delete_track_title),
                    String.format(res.getString(R.string.delete_track_msg), getArgs().getOldFile().getName()),
                    res.getString(R.string.delete_track_positiv_label),
                    res.getString(R.string.delete_track_negativ_label));
            setScreen(screen);
        }
    };

    private State mTrackDeleteState = new State(this, "TrackDeleteState") {
        @Override
        public void onEnter() {
            // Same reuse pattern as the rename state, casting the current screen to
            // TrackDeleteScreen.
            TrackDeleteScreen screen = (getScreen() == null) ? new TrackDeleteScreen() : (TrackDeleteScreen) getScreen();
            screen.init(getArgs().getOldFile());
            setScreen(screen);
        }
    };

    public TrackRenameFlow(IFlowHost flowHost, EventBus eventBus, int apiVersion) {
        super(flowHost, eventBus, apiVersion);
    }

    @Override
    public State getFonaStartState() {
        // Every run begins in the rename state.
        return mTrackRenameState;
    }

    @Override
    public void setUpFonaTransitions() {

        // Success ends the flow with the success event itself, so the caller receives both the old
        // and the new file. Failure leads to the message state, delete leads to confirmation, and
        // back cancels.
        mTrackRenameState
                .addTransition(new Transition<TrackRenameScreen.RenameTrackSucceededEvent>(TrackRenameScreen.RenameTrackSucceededEvent.class) {
                    @Override
                    public void onTrigger(TrackRenameScreen.RenameTrackSucceededEvent _event) {

                        terminate(_event);
                    }
                })
                .addTransition(new Transition<TrackRenameScreen.RenameTrackFailedEvent>(TrackRenameScreen.RenameTrackFailedEvent.class) {
                    @Override
                    public void onTrigger(TrackRenameScreen.RenameTrackFailedEvent _event) {

                        mNewFile = _event.getNewFile();
                        nextState(mRenameFailedState);
                    }
                })
                .addTransition(new NoopTransition<TrackRenameScreen.DeleteTrackEvent>(TrackRenameScreen.DeleteTrackEvent.class, mConfirmDeletionState))
                .addTransition(new TerminateTransition<BackPressedEvent>(BackPressedEvent.class, new RenameTrackCanceledEvent()));

        // Positive returns to the rename screen for another try; negative and back end the flow as
        // canceled.
        mRenameFailedState
                .addTransition(new NoopTransition<PositivEvent>(PositivEvent.class, mTrackRenameState))
                .addTransition(new TerminateTransition<NegativEvent>(NegativEvent.class, new RenameTrackCanceledEvent()))
                .addTransition(new TerminateTransition<BackPressedEvent>(BackPressedEvent.class, new RenameTrackCanceledEvent()));

        // Only a positive answer reaches the delete state; negative and back return to renaming.
        mConfirmDeletionState
                .addTransition(new NoopTransition<PositivEvent>(PositivEvent.class, mTrackDeleteState))
                .addTransition(new NoopTransition<NegativEvent>(NegativEvent.class, mTrackRenameState))
                .addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mTrackRenameState));

        // Both deletion outcomes end the flow with their own event, so the caller tells them apart
        // by event type; back ends it as canceled.
        mTrackDeleteState
                .addTransition(new Transition<TrackDeleteScreen.DeletionSucceededEvent>(TrackDeleteScreen.DeletionSucceededEvent.class) {
                    @Override
                    public void onTrigger(TrackDeleteScreen.DeletionSucceededEvent _event) {

                        terminate(_event);
                    }
                })
                .addTransition(new Transition<TrackDeleteScreen.DeletionFailedEvent>(TrackDeleteScreen.DeletionFailedEvent.class) {
                    @Override
                    public void onTrigger(TrackDeleteScreen.DeletionFailedEvent _event) {

                        terminate(_event);
                    }
                })
                .addTransition(new TerminateTransition<BackPressedEvent>(BackPressedEvent.class, new RenameTrackCanceledEvent()));
    }

    /**
     * Flow input: the save-or-rename context and the file to rename or delete, read by the rename,
     * confirmation and delete states.
     */
    public static class Args {
        private FlowContext mFlowContext;
        private File mOldFile;

        public Args(FlowContext flowContext, File oldFile) {
            mFlowContext = flowContext;
            mOldFile = oldFile;
        }

        public FlowContext getFlowContext() {
            return mFlowContext;
        }

        public File getOldFile() {
            return mOldFile;
        }
    }

    /**
     * End event shared by every canceled path.
     */
    public static class RenameTrackCanceledEvent implements IFlowEvent {
    }
}
