/*
 * Transition that, when triggered, calls terminate with an event fixed at construction; the event
 * that triggered it is ignored.
 */
package com.mirator.common.ui.flow.transitions;

import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.common.ui.flow.Transition;

public class TerminateTransition<E extends IFlowEvent> extends Transition<E> {
    private IFlowEvent mTerminateEvent;

    public TerminateTransition(Class<E> eventClass, IFlowEvent terminateEvent) {
        super(eventClass);

        mTerminateEvent = terminateEvent;
    }

    @Override
    public void onTrigger(final E event) {
        terminate(mTerminateEvent);
    }
}
