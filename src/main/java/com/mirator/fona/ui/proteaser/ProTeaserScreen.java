/*
 * Shows the teaser fragment at a given start page and turns its callbacks into flow events.
 * Closing posts Flow.CanceledEvent, which ProTeaserFlow answers by terminating. The MyMaps actions
 * post MapScreen.ShowMyMapsEvent, which moves the flow into its MyMaps sub-flow.
 */
package com.mirator.fona.ui.proteaser;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.events.FlowEvent;
import com.mirator.fona.ui.map.MapScreen;

import de.unitednavigation.fona.R;

/**
 * This screen shows the pro feature teaser pages
 */

public class ProTeaserScreen extends BaseScreen<ProTeaserFragment> implements ProTeaserFragment.ProTeaserCallback{

    /**
     * The start page, 0 to TOUR_PAGES - 1, as chosen by ProTeaserFlow.
     */
    int mPosition;

    protected ProTeaserScreen() {
        super(false);
    }

    protected ProTeaserScreen(int initialPosition) {
        super(false);
        mPosition = initialPosition;
    }

    @Override
    protected ProTeaserFragment createFragment() {
        return new ProTeaserFragment(mPosition);
    }

    public static class PageCloseEvent extends FlowEvent {
        public PageCloseEvent() {
            super();
        }
    }

    @Override
    public void onPageClose(){
        post(new Flow.CanceledEvent());
    }

    @Override
    public void onMyMapsClicked() {
        post(new MapScreen.ShowMyMapsEvent());
    }

    @Override
    public int getTitleId() {
        return R.string.pro_tour_go_pro;
    }

}
