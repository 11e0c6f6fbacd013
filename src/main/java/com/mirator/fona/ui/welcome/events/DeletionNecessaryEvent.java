/*
 * Flow event without payload; receivers act on its type alone.
 */
package com.mirator.fona.ui.welcome.events;

import com.mirator.common.ui.flow.events.FlowEvent;

public class DeletionNecessaryEvent
	extends FlowEvent {
}
