package com.mirator.common.ui.flow;

/**
 * An event to be posted on the {@link EventBus} when the user hits the <i>back</i> button.
 */
public class BackPressedEvent implements IFlowEvent {}
