/*
 * Single-state flow that shows a DarkScreen as soon as it starts. Its only transition listens for
 * BackPressedEvent and terminates the flow with Flow.CanceledEvent. Config carries no data.
 */
package com.mirator.fona.ui.settings.sleepbehavior.darkscreen;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.ui.FonaFlow;

import de.greenrobot.event.EventBus;

public class DarkScreenFlow extends FonaFlow<DarkScreenFlow.Config>{

    private State mDarkScreenState = new State(this, "DarkScreenState") {
        @Override
        public void onEnter() {
            // A new DarkScreen is created on every entry, so no handler registrations carry over
            // from an earlier visit.
            setScreen(new DarkScreen());
        }
    };

    public DarkScreenFlow(IFlowHost host, EventBus eventBus, int flags) {
        super(host, eventBus, flags);

    }

    @Override
    public State getFonaStartState() {
        return mDarkScreenState;
    }

    @Override
    public void setUpFonaTransitions() {
        // Back is the only event this flow handles itself, and it ends the whole flow rather than
        // returning to an earlier state.
        mDarkScreenState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {
                                           @Override
                                           public void onTrigger(BackPressedEvent event) {
                                               terminate(new Flow.CanceledEvent());
                                           }
                                       }
        );
    }

    public static class Config {}
}
