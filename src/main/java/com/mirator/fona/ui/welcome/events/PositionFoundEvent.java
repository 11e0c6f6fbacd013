/*
 * Flow event whose payload is an Android Location, handed to the PayloadFlowEvent constructor.
 */
package com.mirator.fona.ui.welcome.events;

import android.location.Location;

import com.mirator.common.ui.flow.events.PayloadFlowEvent;

public class PositionFoundEvent
	extends PayloadFlowEvent<Location> {

	public PositionFoundEvent(Location payload) {
		super(payload);
	}
}
