package com.mirator.fona.ui.welcome.rest;

import com.google.gson.annotations.SerializedName;

/**
 * The position the server stored for a device, read by Gson from the reply of the user-position
 * lookup. Coordinates are WGS84 degrees. A key missing from the reply leaves its coordinate 0,
 * which callers treat as no position.
 */
public class RestPosition {

    @SerializedName("Latitude")
    private double mLatitude;
    @SerializedName("Longitude")
    private double mLongitude;

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
