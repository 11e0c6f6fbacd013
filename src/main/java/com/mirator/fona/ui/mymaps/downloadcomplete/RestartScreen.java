/*
 * Screen that shows a RestartFragment and turns the fragment's Later click into a
 * BackFromRestartDialogEvent posted to the flow.
 */
package com.mirator.fona.ui.mymaps.downloadcomplete;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.ui.mymaps.events.BackFromRestartDialogEvent;

public class RestartScreen extends BaseScreen<RestartFragment> implements RestartFragment.Callback {

    private MapDetails mMapDetails;

    public RestartScreen(){
        super(false);
    }

    /**
     * mapDetails is only stored and returned by getMapDetails. The no-argument constructor leaves
     * it null.
     */
    public RestartScreen(MapDetails mapDetails) {
        super(false);
        mMapDetails = mapDetails;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Public API

    @Override
    public RestartFragment createFragment() {
        return new RestartFragment();
    }

    @Override
    public void onLater() {
        post(new BackFromRestartDialogEvent());
    }

    public MapDetails getMapDetails() {
        return mMapDetails;
    }
}
