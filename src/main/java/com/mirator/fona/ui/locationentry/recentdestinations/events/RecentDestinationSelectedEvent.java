package com.mirator.fona.ui.locationentry.recentdestinations.events;

import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.userapi.common.ILocation;

/**
 * Signals this destination has been selected as the new location in the recent destinations list.
 */
public class RecentDestinationSelectedEvent extends PayloadFlowEvent<ILocation>
{
    /**
     * The chosen location becomes the event payload for whoever handles the selection.
     */
    public RecentDestinationSelectedEvent(ILocation location) {
        super(location);
    }
}
