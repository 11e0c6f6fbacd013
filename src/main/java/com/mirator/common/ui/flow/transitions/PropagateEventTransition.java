/*
 * Transition that, when triggered, hands the very event it received on to terminate, so that event
 * goes onward unchanged.
 */
package com.mirator.common.ui.flow.transitions;

import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.common.ui.flow.Transition;

public class PropagateEventTransition<E extends IFlowEvent> extends Transition<E> {

    public PropagateEventTransition(Class<E> eventClass) {
        super(eventClass);
    }

    @Override
    public void onTrigger(final E event) {
        terminate(event);
    }
}
