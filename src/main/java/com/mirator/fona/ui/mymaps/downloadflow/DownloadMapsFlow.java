/*
 * Single-state flow that opens the download-all-maps dialog for the MapDetails passed as the flow
 * argument. On entry, the start state builds a DownloadMapsScreen from getArgs(). The flow ends
 * when an UpgradeMapsLaterEvent arrives while that state is current.
 */
package com.mirator.fona.ui.mymaps.downloadflow;

import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.ui.FonaArgFlow;
import com.mirator.fona.ui.mymaps.events.UpgradeMapsLaterEvent;

import de.greenrobot.event.EventBus;

public class DownloadMapsFlow extends FonaArgFlow<MapDetails, Void> {

    private State mDownloadMapsDialogState = new State(this, "DownloadMapsDialogState") {
        @Override
        public void onEnter() {
            setScreen(new DownloadMapsScreen(getArgs()));
        }
    };

    public DownloadMapsFlow(IFlowHost host, EventBus bus, int requestCode) {
        super(host, bus, requestCode, false, true, true, true);
    }

    @Override
    public State getFonaStartState() {
        return mDownloadMapsDialogState;
    }

    @Override
    public void setUpFonaTransitions() {

        Transition okLaterTransition = new Transition<UpgradeMapsLaterEvent>(UpgradeMapsLaterEvent.class) {
            @Override
            public void onTrigger(final UpgradeMapsLaterEvent event) {
                // Void is the flow's result type, so this exit ends the flow as cancelled and
                // carries no result.
                terminate(new Flow.CanceledEvent());
            }
        };
        mDownloadMapsDialogState.addTransition(okLaterTransition);
    }

}
