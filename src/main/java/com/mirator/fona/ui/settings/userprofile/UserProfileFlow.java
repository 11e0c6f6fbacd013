/*
 * Runs the user profile settings as a one-state flow that shows UserProfileScreen. Entering the
 * state reuses the screen already set, so only a new flow builds a fresh one. A CompletedEvent
 * sends the flow back to its start state, and a back press ends it with a CanceledEvent.
 */
package com.mirator.fona.ui.settings.userprofile;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.TerminateTransition;
import com.mirator.fona.ui.FonaFlow;

import de.greenrobot.event.EventBus;

public class UserProfileFlow extends FonaFlow<Void> {
    public UserProfileFlow(IFlowHost flowHost, EventBus bus, int requestId) {
        super(flowHost, bus, requestId);
    }

    @Override
    public State getFonaStartState() {
        return mSettingsUserProfileState;
    }

    private State mSettingsUserProfileState = new State(this, "SettingsUserProfileState") {
        @Override
        public void onEnter() {
            // The current screen, when there is one, must be a UserProfileScreen, or the cast
            // throws ClassCastException.
            setScreen(getScreen() != null ?
                    (UserProfileScreen) getScreen() : new UserProfileScreen());
        }

    };

    @Override
    public void setUpFonaTransitions() {
        mSettingsUserProfileState
                .addTransition(new Transition<Flow.CompletedEvent>(Flow.CompletedEvent.class) {
                    @Override
                    public void onTrigger(Flow.CompletedEvent event) {
                        nextState(getStartState());
                    }
                })
                .addTransition(new TerminateTransition<>(BackPressedEvent.class, new Flow.CanceledEvent()));
    }
}
