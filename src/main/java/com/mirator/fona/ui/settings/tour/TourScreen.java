/*
 * Screen that shows TourFragment and receives its Callback. A page close is posted as
 * Flow.CanceledEvent, which TourFlow turns into termination. Its title comes from the tour header
 * string resource.
 */
package com.mirator.fona.ui.settings.tour;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.events.FlowEvent;

import de.unitednavigation.fona.R;

public class TourScreen extends BaseScreen<TourFragment> implements TourFragment.Callback {
    @Override
    protected TourFragment createFragment() {
        return new TourFragment();
    }

    protected TourScreen() {
        super(false);
    }

    public static class PageCloseEvent extends FlowEvent {}

    @Override
    public void onPageClose() {
        post(new Flow.CanceledEvent());
    }

    @Override
    public int getTitleId() {
        return R.string.settings_info_tour_header;
    }
}
