/*
 * Stores two Bluetooth devices, one for each sensor type, as preference data under a session id.
 * The no-argument load uses the fixed BT_PREFS id, and PREF_VERSION goes to PreferenceBase.load
 * together with the class to build the instance.
 */
package com.mirator.fona.model.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.mirator.fona.model.preferences.PreferenceBase;

public class BluetoothPreferences extends PreferenceBase{

    private static final int PREF_VERSION = 1;

    public static final String BT_PREFS = "BT_PREFS";

    private BluetoothDevice mHRTSensor;
    private BluetoothDevice mSCSensor;

    public static BluetoothPreferences load() {
        return BluetoothPreferences.load(BT_PREFS);
    }

    public static BluetoothPreferences load(String sessionId) {

        return PreferenceBase.load(sessionId, BluetoothPreferences.class, PREF_VERSION);
    }

    public BluetoothPreferences(String sessionId) {
        super(sessionId);
    }

    @Override
    public void setDefaultValues() {
        mHRTSensor = null;
        mSCSensor = null;
    }

    public BluetoothDevice getHRTSensor() {
        return mHRTSensor;
    }

    public void setHRTSensor(BluetoothDevice sensor) {
        this.mHRTSensor = sensor;
    }

    public BluetoothDevice getSCSensor() {
        return mSCSensor;
    }

    public void setSCSensor(BluetoothDevice sensor) {
        this.mSCSensor = sensor;
    }
}
