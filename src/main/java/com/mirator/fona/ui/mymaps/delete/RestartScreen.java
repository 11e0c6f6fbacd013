/*
 * Creates the restart fragment and turns its button callbacks into RestartNowEvent or
 * RestartLaterEvent posts, which DeleteMapFlow's restart state consumes.
 */
package com.mirator.fona.ui.mymaps.delete;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.ui.mymaps.events.RestartLaterEvent;
import com.mirator.fona.ui.mymaps.events.RestartNowEvent;

public class RestartScreen extends BaseScreen<RestartFragment> implements RestartFragment.Callback {

    private MapDetails mMapDetails;

    public RestartScreen() {
        super(false);

    }

    public RestartScreen(MapDetails mapDetails) {
        super(false);

        this.mMapDetails = mapDetails;
    }

    @Override
    public RestartFragment createFragment() {
        return new RestartFragment();
    }

    @Override
    public void onRestart() {
        // The flow reacts by relaunching the init activity.
        post(new RestartNowEvent());

    }

    @Override
    public void onLater() {
        // The flow reacts by ending with a canceled event.
        post(new RestartLaterEvent());

    }

    public MapDetails getMapDetails() {
        return mMapDetails;
    }
}
