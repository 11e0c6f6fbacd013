/*
 * Flow event posted when the user chooses to open My Maps from that dialog.
 */
package com.mirator.fona.ui.locationentry.address.locationnotavailable;

import com.mirator.common.ui.flow.events.FlowEvent;

public class GoToMyMapsEvent extends FlowEvent {
}
