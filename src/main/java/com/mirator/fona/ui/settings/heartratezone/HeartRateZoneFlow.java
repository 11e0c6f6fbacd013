/*
 * Runs a single-state flow that shows the heart-rate zone screen. Entering the state reuses a
 * screen that is already set, so re-entry does not replace it. A completed event sends the flow
 * back to its start state. A back press ends the flow and sends a canceled event.
 */
package com.mirator.fona.ui.settings.heartratezone;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.TerminateTransition;
import com.mirator.fona.ui.FonaFlow;

import de.greenrobot.event.EventBus;

public class HeartRateZoneFlow extends FonaFlow<Void> {

    private State mSettingsHeartRateZoneState = new State(this, "SettingsHeartRateZoneState") {
        @Override
        public void onEnter() {
            // A screen is created only on the first entry and is reused on every entry after that.
            setScreen(getScreen() == null ? new HeartRateZoneScreen(): (HeartRateZoneScreen) getScreen());
        }
    };

    public HeartRateZoneFlow(IFlowHost flowHost, EventBus bus, int screenContainerId) {
        super(flowHost, bus, screenContainerId);
    }

    @Override
    public State getFonaStartState() {
        return mSettingsHeartRateZoneState;
    }

    @Override
    public void setUpFonaTransitions() {
        // The completion transition leads back to the start state instead of ending the flow, so
        // the same state is entered again.
        mSettingsHeartRateZoneState.addTransition(new Transition<Flow.CompletedEvent>(Flow.CompletedEvent.class) {
            @Override
            public void onTrigger(Flow.CompletedEvent event) {
                nextState(HeartRateZoneFlow.this.getStartState());
            }
        }).addTransition(new TerminateTransition<>(BackPressedEvent.class, new Flow.CanceledEvent()));
    }
}
