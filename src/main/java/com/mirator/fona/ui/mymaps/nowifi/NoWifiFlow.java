/*
 * A one-state flow that shows the no-wifi dialog for a map and ends on the user's choice. The
 * flow's MapDetails argument is handed to NoWifiScreen, which posts either IgnoreNoWifiEvent or
 * CancelNoWifiDialogEvent back on the bus. The transitions registered here turn those events into
 * termination of the flow.
 */
package com.mirator.fona.ui.mymaps.nowifi;

import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.ui.FonaArgFlow;
import com.mirator.fona.ui.mymaps.events.CancelNoWifiDialogEvent;
import com.mirator.fona.ui.mymaps.events.IgnoreNoWifiEvent;

import de.greenrobot.event.EventBus;

public class NoWifiFlow extends FonaArgFlow<MapDetails, Void> {

    /**
     * The start state, and the only state; entering it builds a screen around the flow's
     * MapDetails argument.
     */
    private State mNoWifiDialogState = new State(this, "NoWifiDialogState") {
        @Override
        public void onEnter() {
            setScreen(new NoWifiScreen(getArgs()));
        }
    };

    public NoWifiFlow(IFlowHost flowHost, EventBus bus, int requestCode) {
        super(flowHost, bus, requestCode, false, true, true, true);
    }

    @Override
    public State getFonaStartState() {
        return mNoWifiDialogState;
    }

    @Override
    public void setUpFonaTransitions() {

        // The IgnoreNoWifiEvent itself is passed to terminate, so its MapDetails payload goes out
        // with the flow's result.
        mNoWifiDialogState.addTransition(new Transition<IgnoreNoWifiEvent>(IgnoreNoWifiEvent.class) {
            @Override
            public void onTrigger(IgnoreNoWifiEvent event) {  //User selected to continue without wifi.
                terminate(event);
            }
        });

        // This ends the flow with a fresh Flow.CanceledEvent, not the incoming event, so no map
        // details are returned.
        mNoWifiDialogState.addTransition(new Transition<CancelNoWifiDialogEvent>(CancelNoWifiDialogEvent.class) {
            @Override
            public void onTrigger(CancelNoWifiDialogEvent event) { // user selected openAndroidSettings. Close flow.
                terminate(new Flow.CanceledEvent());
            }
        });

    }
}
