/*
 * Adds a restart-dialog state to an existing host flow. The dialog state can be reached from any
 * state the host visits, and going back returns to whichever state was current when it opened. The
 * constructor builds the state, which shows a RestartScreen when entered. setUpTransitions must be
 * called afterwards, because it attaches the opening transition only to the states eachState
 * visits at that moment. Both transitions share mPreviousState.
 */
package com.mirator.fona.ui.mymaps.downloadcomplete;

import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.ui.IFonaFlow;
import com.mirator.fona.ui.mymaps.events.BackFromRestartDialogEvent;
import com.mirator.fona.ui.mymaps.events.StartRestartDialogEvent;

public class DownloadCompleteFlowDelegate {

    private Flow<?> mHostFlow;
    private State mPreviousState = null;

    protected State mDownloadCompleteState;

    public DownloadCompleteFlowDelegate(Flow<?> hostFlow) {
        // A host that does not implement IFonaFlow is rejected here, before any field is assigned.
        if (!(hostFlow instanceof IFonaFlow))
            throw new IllegalArgumentException("IFonaFlow required");

        mHostFlow = hostFlow;
        mDownloadCompleteState = new State(mHostFlow, "DownloadCompleteState") {
            @Override
            public void onEnter() {
                setScreen(new RestartScreen());
            }
        };
    }

    public void setUpTransitions() {

        Transition backFromRestartTransition = new Transition<BackFromRestartDialogEvent>(BackFromRestartDialogEvent.class) {
            @Override
            public void onTrigger(final BackFromRestartDialogEvent event) {
                // mPreviousState is only assigned by the opening transition, so it stays null
                // until the dialog has been opened through it.
                nextState(mPreviousState);
            }
        };
        mDownloadCompleteState.addTransition(backFromRestartTransition);


        final Transition<StartRestartDialogEvent> downloadCompleteTransition = new Transition<StartRestartDialogEvent>(StartRestartDialogEvent.class) {

            @Override
            public void onTrigger(StartRestartDialogEvent event) {
                // The current state is read here, before nextState moves the flow on, so that Back
                // can return to it.
                mPreviousState = mHostFlow.getCurState();
                nextState(mDownloadCompleteState);
            }
        };

        // Every state of the host flow can open the restart dialog
        mHostFlow.eachState(new Flow.StateVisitor() {
            @Override
            public void takeState(final State state) {
                // One transition instance is shared by every visited state.
                state.addTransition(downloadCompleteTransition);
            }
        });
    }
}
