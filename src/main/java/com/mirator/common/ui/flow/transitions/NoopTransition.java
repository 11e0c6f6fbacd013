/*
 * Transition that ignores what the triggering event carries and, when triggered, passes the state
 * fixed at construction to nextState.
 */
package com.mirator.common.ui.flow.transitions;

import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;

public class NoopTransition<E extends IFlowEvent> extends Transition<E> {
    private State mNextState;

    public NoopTransition(Class<E> eventClass, State nextState) {
        super(eventClass);

        mNextState = nextState;
    }

    @Override
    public void onTrigger(final E event) {
        nextState(mNextState);
    }
}
