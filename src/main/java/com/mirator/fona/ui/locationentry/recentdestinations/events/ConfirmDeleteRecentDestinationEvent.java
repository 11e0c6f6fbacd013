/*
 * Posted on confirm, and reused as the delete flow's termination result.
 */
package com.mirator.fona.ui.locationentry.recentdestinations.events;

import com.mirator.common.ui.flow.events.FlowEvent;

public class ConfirmDeleteRecentDestinationEvent extends FlowEvent {

}
