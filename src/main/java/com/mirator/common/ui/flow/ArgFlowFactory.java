/*
 * A FlowFactory for ArgFlow subclasses that adds only the argument type A.
 */
package com.mirator.common.ui.flow;

public class ArgFlowFactory<F extends ArgFlow<A, C>, C, A> extends FlowFactory<F, C> {

    public ArgFlowFactory(Class<F> type, C context) {
        super(type, context);
    }
}
