/*
 * Owns the content question dialog and turns each ContentFragment callback into an event class of
 * its own. It posts that event so the transitions of RatingFlow's ContentState can act on the
 * answer.
 */
package com.mirator.fona.ui.settings.rating;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.FlowEvent;

public class ContentScreen extends BaseScreen<ContentFragment> implements ContentFragment.Callback
{
    public ContentScreen()
    {
        super(false);
    }

    @Override
    protected ContentFragment createFragment()
    {
        return new ContentFragment();
    }

    @Override
    public void onContent()
    {
        post(new ContentScreen.ContentEvent());
    }

    @Override
    public void onNotContent()
    {
        post(new ContentScreen.NotContentEvent());
    }

    @Override
    public void onCancel()
    {
        post(new ContentScreen.CancelContentEvent());
    }

    /**
     * These are marker events with no data; the event class alone tells the flow which answer was
     * given.
     */
    public static class ContentEvent extends FlowEvent {}
    public static class NotContentEvent extends FlowEvent {}
    public static class CancelContentEvent extends FlowEvent {}
}
