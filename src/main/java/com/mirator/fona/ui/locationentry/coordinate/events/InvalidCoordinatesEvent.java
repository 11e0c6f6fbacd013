/*
 * Flow event with no payload; its type alone is the signal.
 */
package com.mirator.fona.ui.locationentry.coordinate.events;

import com.mirator.common.ui.flow.events.FlowEvent;

public class InvalidCoordinatesEvent extends FlowEvent {
}
