/*
 * The screen half of the no-wifi dialog. It creates NoWifiFragment and acts as that fragment's
 * Callback, turning button clicks into events on the flow's bus. It holds the MapDetails the
 * dialog concerns and puts it into the ignore event.
 */
package com.mirator.fona.ui.mymaps.nowifi;

import android.content.Intent;
import android.provider.Settings;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.ui.mymaps.events.CancelNoWifiDialogEvent;
import com.mirator.fona.ui.mymaps.events.IgnoreNoWifiEvent;

public class NoWifiScreen extends BaseScreen<NoWifiFragment> implements NoWifiFragment.Callback {
    private MapDetails mMapDetails;

    /**
     * With this constructor mMapDetails stays null, so onIgnore would post an IgnoreNoWifiEvent
     * with a null payload.
     */
    public NoWifiScreen() {
        super(false);
    }

    public NoWifiScreen(MapDetails mapDetails) {
        super(false);
        mMapDetails = mapDetails;
    }

    @Override
    public NoWifiFragment createFragment() {
        return new NoWifiFragment();
    }

    public MapDetails getMapDetails() {
        return mMapDetails;
    }

    @Override
    public void onIgnore() {
        // The map details sent here become the result of NoWifiFlow when it terminates.
        post(new IgnoreNoWifiEvent(mMapDetails));
    }

    @Override
    public void onOpenSettings() {
        // The cancel event is posted first, then the settings activity is launched, so the flow is
        // ended whatever the settings screen does.
        post(new CancelNoWifiDialogEvent());
        openAndroidSettings();
    }

    /**
     * The activity is reached through the fragment, so this needs the fragment to be attached; the
     * result uses request code 0.
     */
    private void openAndroidSettings() {
        /* open the Android system settings activity */
        getFragment().getActivity().startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
    }
}
