/*
 * Runs a one-state flow that shows the my-position screen on entry and ends as canceled when back
 * is pressed.
 */
package com.mirator.fona.ui.locationentry.myposition;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.ui.FonaFlow;

import de.greenrobot.event.EventBus;

public class MyPositionFlow extends FonaFlow<Void> {

    private State mMyPositionState;

    public MyPositionFlow(IFlowHost host, EventBus bus, int eventCode) {
        super(host, bus, eventCode);
        // Built in the constructor so that getFonaStartState can return it; each entry places a
        // new MyPositionScreen.
        mMyPositionState = new State(this, "MyPositionState") {
            @Override
            public void onEnter() {
                setScreen(new MyPositionScreen());
            }
        };
    }

    @Override
    public State getFonaStartState() {
        return mMyPositionState;
    }

    @Override
    public void setUpFonaTransitions() {
        // Back is the only transition, so the flow leaves this state only by terminating with a
        // CanceledEvent.
        mMyPositionState.addTransition(
                new Transition<BackPressedEvent>(BackPressedEvent.class) {
                    @Override
                    public void onTrigger(BackPressedEvent event) {
                        terminate(new Flow.CanceledEvent());
                    }
                });
    }
}
