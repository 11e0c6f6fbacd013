/*
 * Owns the rating dialog and posts one event class for each RatingFragment callback. RatingFlow's
 * BeforeRateState and RatingFlowDelegate's ShowRatingState both have transitions for these
 * classes, and RatingFlow's content and feedback states also have transitions for CancelRateEvent.
 */
package com.mirator.fona.ui.settings.rating;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.FlowEvent;

public class RatingScreen extends BaseScreen<RatingFragment> implements RatingFragment.Callback
{
    public RatingScreen()
    {
        super(false);
    }

    @Override
    protected RatingFragment createFragment()
    {
        return new RatingFragment();
    }

    @Override
    public void onRateLater()
    {
        post(new RatingScreen.RateLaterEvent());
    }

    @Override
    public void onRateNever()
    {
        post(new RatingScreen.RateNeverEvent());
    }

    @Override
    public void onRate()
    {
        post(new RatingScreen.RateEvent());
    }

    @Override
    public void onCancel()
    {
        post(new RatingScreen.CancelRateEvent());
    }

    /**
     * These are marker events without data; transitions match them only by class.
     */
    public static class RateLaterEvent extends FlowEvent {}
    public static class RateNeverEvent extends FlowEvent {}
    public static class RateEvent extends FlowEvent {}
    public static class CancelRateEvent extends FlowEvent {}
}
