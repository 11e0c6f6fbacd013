/*
 * Screen for the missing-map-data dialog. It turns each fragment callback into a flow event:
 * GoToMyMapsEvent to open My Maps, and CancelGoToMyMapsEvent to cancel.
 */
package com.mirator.fona.ui.locationentry.address.locationnotavailable;

import com.mirator.common.ui.flow.BaseScreen;

public class NoLocationDialogScreen extends BaseScreen<NoLocationDialogFragment> implements NoLocationDialogFragment.Callback {

    public NoLocationDialogScreen() {
        super(false);
    }

    @Override
    protected NoLocationDialogFragment createFragment() {
        return new NoLocationDialogFragment();
    }

    @Override
    public void onOpenMyMaps() {
        post(new GoToMyMapsEvent());
    }

    @Override
    public void onCancel() {
        post(new CancelGoToMyMapsEvent());
    }
}
