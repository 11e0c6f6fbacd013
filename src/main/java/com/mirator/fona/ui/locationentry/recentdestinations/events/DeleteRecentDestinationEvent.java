/*
 * Flow event whose payload is the single RecentDestination to remove. The constructor hands that
 * destination to PayloadFlowEvent unchanged.
 */
package com.mirator.fona.ui.locationentry.recentdestinations.events;

import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.ui.locationentry.recentdestinations.RecentDestination;

public class DeleteRecentDestinationEvent extends PayloadFlowEvent<RecentDestination>
{
	public DeleteRecentDestinationEvent(RecentDestination destination) {
		super(destination);
	}
}
