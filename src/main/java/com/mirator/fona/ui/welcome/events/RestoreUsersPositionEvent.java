/*
 * Flow event whose payload is a RestPosition, handed unchanged to the PayloadFlowEvent
 * constructor.
 */
package com.mirator.fona.ui.welcome.events;

import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.ui.welcome.rest.RestPosition;

public class RestoreUsersPositionEvent
	extends PayloadFlowEvent<RestPosition> {

	public RestoreUsersPositionEvent(RestPosition position) {
		super(position);
	}
}
