/*
 * Shows a confirmation dialog for deleting recent destinations and ends with the user's answer.
 * The flow has one state, and entering it puts a DeleteRecentDestinationScreen on screen. That
 * screen posts a cancel or confirm event, and the two transitions on the state react to it. Cancel
 * terminates with Flow.CanceledEvent. Confirm first calls
 * RecentDestinationsPrefs.deleteRecentDestinations() and then terminates with a
 * ConfirmDeleteRecentDestinationEvent, so the parent can tell the two outcomes apart by type.
 */
package com.mirator.fona.ui.locationentry.recentdestinations.delete;

import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestinationsPrefs;
import com.mirator.fona.ui.locationentry.recentdestinations.events.CancelDeleteRecentDestinationEvent;
import com.mirator.fona.ui.locationentry.recentdestinations.events.ConfirmDeleteRecentDestinationEvent;

import de.greenrobot.event.EventBus;

/**
 * The delete recent destination flow
 */
public class DeleteRecentDestinationFlow extends FonaFlow<Void>
{
    /**
     * The only state of the flow. Both transitions are attached to it, so events arrive only while
     * the dialog screen is active.
     */
    private State mDeleteRecentDestinationsDialogState = new State(this, "DeleteRecentDestinationsDialogState") {
        @Override
        public void onEnter() {
            setScreen(new DeleteRecentDestinationScreen());
        }
    };

    public DeleteRecentDestinationFlow(IFlowHost master, EventBus bus, int flowId) {
        // The host, bus and id are passed on unchanged, and the fixed options go to FonaFlow.
        super(master, bus, flowId, false, true, true, true);
    }

    @Override
    public State getFonaStartState() {
        // The flow starts straight in the dialog state, so the screen appears as soon as the flow
        // is entered.
        return mDeleteRecentDestinationsDialogState;
    }

    @Override
    public void setUpFonaTransitions() {
        mDeleteRecentDestinationsDialogState.addTransition(new Transition<CancelDeleteRecentDestinationEvent>(CancelDeleteRecentDestinationEvent.class) {
            @Override
            public void onTrigger(CancelDeleteRecentDestinationEvent event) {
                // Nothing is deleted on cancel, and the generic canceled result is returned.
                terminate(new Flow.CanceledEvent());
            }
        });

        mDeleteRecentDestinationsDialogState.addTransition(new Transition<ConfirmDeleteRecentDestinationEvent>(ConfirmDeleteRecentDestinationEvent.class) {
            @Override
            public void onTrigger(ConfirmDeleteRecentDestinationEvent event) {
                // The delete runs before terminate, so whoever receives the result already sees
                // the changed stored list.
                RecentDestinationsPrefs.deleteRecentDestinations();

                // The confirm event is reused as the termination result.
                terminate(new ConfirmDeleteRecentDestinationEvent());
            }
        });
    }
}
