/*
 * Posting this event makes a host flow set up by RatingFlowDelegate remember its current state and
 * then show the rating dialogs.
 */
package com.mirator.fona.ui.settings.rating;

import com.mirator.common.ui.flow.events.FlowEvent;

public class ShowRatingDialogEvent extends FlowEvent
{
}
