/*
 * Holds four integer trip statistics (minimum and maximum altitude, maximum speed and average
 * speed) as a PreferenceBase subclass. Each value is read and written through its own getter and
 * setter, and setDefaultValues resets all four to zero.
 */
package com.mirator.fona.prefs;

import com.mirator.fona.model.preferences.PreferenceBase;

public class TripComputerHistory extends PreferenceBase {
    /**
     * Storage name for this kind of preference; the constructor takes its name as a parameter
     * instead of using this constant.
     */
    public static final String TRIP_PREFS = "TRIPCOMPUTER_HISTORY";
    private int mMinimumAltitude;
    private int mMaximumAltitude;
    private int mMaximumSpeed;
    private int mAverageSpeed;

    /**
     * The name goes straight to PreferenceBase; no field is set here, so all four values start at
     * the Java default of zero.
     */
    public TripComputerHistory(String name) {
        super(name);
    }

    @Override
    public void setDefaultValues() {
        setAverageSpeed(0);
        setMaximumAltitude(0);
        setMaximumSpeed(0);
        setMinimumAltitude(0);
    }

    public int getAverageSpeed() {
        return mAverageSpeed;
    }

    public void setAverageSpeed(int averageSpeed) {
        mAverageSpeed = averageSpeed;
    }

    public int getMaximumAltitude() {
        return mMaximumAltitude;
    }

    public void setMaximumAltitude(int maximumAltitude) {
        mMaximumAltitude = maximumAltitude;
    }

    public int getMaximumSpeed() {
        return mMaximumSpeed;
    }

    public void setMaximumSpeed(int maximumSpeed) {
        mMaximumSpeed = maximumSpeed;
    }

    public int getMinimumAltitude() {
        return mMinimumAltitude;
    }

    public void setMinimumAltitude(int minimumAltitude) {
        mMinimumAltitude = minimumAltitude;
    }

}
