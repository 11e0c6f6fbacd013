/*
 * Base for a callback that performs work on one flow event.
 */
package com.mirator.common.ui.flow.transitions;

import com.mirator.common.ui.flow.IFlowEvent;

public abstract class Action<E extends IFlowEvent> {
    public abstract void perform(final E event);
}
