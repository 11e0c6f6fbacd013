package com.mirator.common.ui.flow;

/**
 * Marker type for the event a flow posts when it terminates.
 */
public interface IFlowEvent {
	// nothing here. This interface is used to create
	// mutually exclusive typed interfaces
}
