/*
 * Holds the map to delete and creates the confirmation fragment. It turns that fragment's
 * callbacks into CancelDeleteMapEvent or ConfirmDeleteMapEvent posts, which DeleteMapFlow's
 * transitions consume.
 */
package com.mirator.fona.ui.mymaps.delete;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.ui.mymaps.events.CancelDeleteMapEvent;
import com.mirator.fona.ui.mymaps.events.ConfirmDeleteMapEvent;

public class DeleteMapScreen extends BaseScreen<DeleteMapFragment> implements DeleteMapFragment.Callback {

    private MapDetails mMapDetails;

    /**
     * Leaves the map details null; the fragment then logs an error instead of showing the map
     * title.
     */
    public DeleteMapScreen() {
        super(false);

    }

    public DeleteMapScreen(MapDetails mapDetails) {
        super(false);

        this.mMapDetails = mapDetails;
    }

    @Override
    public DeleteMapFragment createFragment() {
        return new DeleteMapFragment();
    }

    @Override
    public void onCancel() {
        post(new CancelDeleteMapEvent());
    }

    @Override
    public void onDelete() {
        // The event carries this screen's map, which the flow then marks as deleted.
        post(new ConfirmDeleteMapEvent(mMapDetails));
    }

    public MapDetails getMapDetails() {

        return mMapDetails;
    }
}
