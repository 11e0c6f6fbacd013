/*
 * Posted when the delete dialog is cancelled; the flow then terminates as canceled.
 */
package com.mirator.fona.ui.locationentry.recentdestinations.events;

import com.mirator.common.ui.flow.events.FlowEvent;

public class CancelDeleteRecentDestinationEvent extends FlowEvent
{
}
