/*
 * Marker flow event that ErrorMessageScreen posts when its negative button is pressed.
 */
package com.mirator.fona.ui.common;

import com.mirator.common.ui.flow.IFlowEvent;

public class NegativEvent implements IFlowEvent {
}
