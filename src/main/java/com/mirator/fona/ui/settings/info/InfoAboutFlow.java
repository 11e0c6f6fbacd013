/*
 * Single-state flow: it starts in the info-about state, whose entry shows an InfoAboutScreen, and
 * it defines no transitions, so nothing in this class moves it out of that state.
 */
package com.mirator.fona.ui.settings.info;

import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.fona.ui.FonaFlow;

import de.greenrobot.event.EventBus;

public class InfoAboutFlow extends FonaFlow<InfoAboutFlow.Config> {

    private State mInfoAboutState = new State(this, "InfoAboutState") {
        @Override
        public void onEnter() {
            setScreen(new InfoAboutScreen());
        }
    };

    public InfoAboutFlow(IFlowHost flowHost, EventBus eventBus, int flowFlags) {
        super(flowHost, eventBus, flowFlags);
    }

    @Override
    public State getFonaStartState() {
        return mInfoAboutState;
    }

    /**
     * Left empty because with one state there is nothing to connect.
     */
    @Override
    public void setUpFonaTransitions() {

    }

    public static class Config {
    }
}
