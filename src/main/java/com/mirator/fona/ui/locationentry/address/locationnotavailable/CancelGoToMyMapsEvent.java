/*
 * Flow event posted when the missing-map-data dialog is cancelled.
 */
package com.mirator.fona.ui.locationentry.address.locationnotavailable;

import com.mirator.common.ui.flow.events.FlowEvent;

public class CancelGoToMyMapsEvent extends FlowEvent {
}
