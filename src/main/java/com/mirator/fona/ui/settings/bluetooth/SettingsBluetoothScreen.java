/*
 * Hosts the Bluetooth settings fragment and also serves as its selection callback. Each selection
 * change rebuilds the activity's options menu. The nested event carries the selected device list
 * as its payload to whatever handles it.
 */
package com.mirator.fona.ui.settings.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class SettingsBluetoothScreen extends BaseScreen<SettingsBluetoothFragment> implements SettingsBluetoothFragment.CallbackBluetooth {
    public SettingsBluetoothScreen(){
        super(false);
    }

    @Override
    protected SettingsBluetoothFragment createFragment() {
        return new SettingsBluetoothFragment();
    }

    @Override
    public void onSelectionChanged() {
        // Invalidating makes the activity build the options menu again, so menu items can reflect
        // the new selection.
        this.getFragment().getActivity().invalidateOptionsMenu();
    }

    @Override
    public int getTitleId() {
        return R.string.settings_bluetooth_select;
    }

    public static class SettingsBluetoothSelectedEvent extends PayloadFlowEvent<ArrayList<BluetoothDevice>> {
        public SettingsBluetoothSelectedEvent(ArrayList<BluetoothDevice> btDevices) {
            super(btDevices);
        }
    }
}
