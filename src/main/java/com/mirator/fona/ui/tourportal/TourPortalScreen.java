/*
 * Connects TourPortalFragment to the flow: it creates the fragment and implements its callbacks by
 * forwarding back, forward and home to the fragment's web navigation. A tour click becomes a
 * TourDownloadClickedEvent carrying the URL and destination file name. The home action-bar item
 * calls onHome, and other items fall through to the base class.
 */
package com.mirator.fona.ui.tourportal;

import android.view.MenuItem;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.DoublePayloadFlowEvent;

import de.unitednavigation.fona.R;

public class TourPortalScreen extends BaseScreen<TourPortalFragment> implements TourPortalFragment.ICallback {

    public static class TourDownloadClickedEvent extends DoublePayloadFlowEvent<String,String> {
        public TourDownloadClickedEvent(String uuidName, String destFileName) {
            super(uuidName, destFileName);
        }
    }

    public TourPortalScreen(boolean showMenu) {
        super(showMenu);
    }
    public TourPortalScreen() {
        super(false);
    }

    @Override
    protected TourPortalFragment createFragment() {
        return new TourPortalFragment();
    }


    @Override
    public int getTitleId() {return R.string.tourportal_title;}

    @Override
    public void onTourClicked(String uuidName, String destFileName) {
        // URL goes first and file name second; TourPortalFlow reads them as payload0 and payload1.
        post(new TourDownloadClickedEvent(uuidName, destFileName));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_tourportal_home:       onHome();
                break;

            default:                    return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBack() {
        // The back key only steps back in the web history; no flow event is posted here.
        getFragment().webPageBack();
    }

    public void onForward() {
        getFragment().webPageForward();
    }

    public void onHome() {
        getFragment().webPageHome();
    }
}
