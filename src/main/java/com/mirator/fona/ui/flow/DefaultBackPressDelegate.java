/*
 * Gives the states of a flow a back-press transition that ends the flow as cancelled.
 * setUpTransitions walks the states through the flow's eachState visitor. It adds to each state a
 * BackPressedEvent transition that logs a trace line and terminates with a Flow.CanceledEvent.
 */
package com.mirator.fona.ui.flow;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;

public class DefaultBackPressDelegate {

    private Flow<?> mHostFlow;

    public DefaultBackPressDelegate(Flow<?> flow) {
        mHostFlow = flow;
    }

    /**
     * Adds one more transition per state on every call, so it belongs after the flow's states
     * exist and should run only once.
     */
    public void setUpTransitions() {

        mHostFlow.eachState(new Flow.StateVisitor() {
            @Override
            public void takeState(State state) {
                state.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {
                    @Override
                    public void onTrigger(BackPressedEvent event) {
                        trace("default BackPressesEvent-transition");
                        terminate(new Flow.CanceledEvent());
                    }
                });
            }
        });
    }

}
