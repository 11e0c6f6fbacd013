/*
 * Owns the feedback dialog and turns each FeedbackFragment callback into an event class of its
 * own. It posts that event for RatingFlow's FeedbackState to act on.
 */
package com.mirator.fona.ui.settings.rating;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.FlowEvent;

public class FeedbackScreen extends BaseScreen<FeedbackFragment> implements FeedbackFragment.Callback
{
    public FeedbackScreen()
    {
        super(false);
    }

    @Override
    protected FeedbackFragment createFragment()
    {
        return new FeedbackFragment();
    }

    @Override
    public void onFeedback()
    {
        post(new FeedbackScreen.FeedbackEvent());
    }

    @Override
    public void onNoFeedback()
    {
        post(new FeedbackScreen.NoFeedbackEvent());
    }

    @Override
    public void onCancel()
    {
        post(new FeedbackScreen.CancelFeedbackEvent());
    }

    /**
     * These are data-free marker events, and the flow picks a transition by the event's class.
     */
    public static class FeedbackEvent extends FlowEvent {}
    public static class NoFeedbackEvent extends FlowEvent {}
    public static class CancelFeedbackEvent extends FlowEvent {}
}
