/*
 * Stores the user's Bluetooth device list as a preference under KEY with version 1, with an empty
 * list as the default. saveBluetoothDevices reads the stored preference, replaces its list, then
 * writes it back. The setter stores the caller's list object itself, not a copy.
 */
package com.mirator.fona.ui.settings.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.mirator.fona.model.preferences.PreferenceBase;

import java.util.ArrayList;

public class SettingsBluetoothPrefs extends PreferenceBase {
    public static final String KEY = "KEY_SETTINGS_BLUETOOTH_DEVICES";
    public static final int VERSION = 1;

    private ArrayList<BluetoothDevice> mBTDevices;

    protected SettingsBluetoothPrefs(String key) {
        super(key);
    }

    public static SettingsBluetoothPrefs load() {
        return load(KEY, SettingsBluetoothPrefs.class , VERSION);
    }

    public static void saveBluetoothDevices(ArrayList<BluetoothDevice> btDevices){
        SettingsBluetoothPrefs pref = load();
        pref.setBluetoothDevices(btDevices);
        pref.save();
    }

    @Override
    public void setDefaultValues() {
        setBluetoothDevices(new ArrayList<BluetoothDevice>());
    }

    public ArrayList<BluetoothDevice> getBluetoothDevices() {
        return mBTDevices;
    }

    public void setBluetoothDevices(ArrayList<BluetoothDevice> btDevices) {
        this.mBTDevices = btDevices;
    }
}
