/*
 * Keeps the latest Weather and the time of the last call as a PreferenceBase stored under a file
 * name, WEATHER_PREFS by default. The load methods delegate to PreferenceBase.load with this class
 * and PREF_VERSION.
 */
package com.mirator.fona.model.weather;

import com.mirator.fona.model.preferences.PreferenceBase;

public class WeatherPreferences extends PreferenceBase {

    public static final String WEATHER_PREFS = "WEATHER_PREFS";
    private static final int PREF_VERSION = 2;

    private Weather mWeather;
    private long mLastCall;

    public static WeatherPreferences load() {
        return load(WEATHER_PREFS);
    }

    public static WeatherPreferences load(String fileName) {
        return load(fileName, WeatherPreferences.class, PREF_VERSION);
    }

    public WeatherPreferences(String prefsFilename) {
        super(prefsFilename);
    }


    /**
     * Resets to no stored weather and a last-call time of 0.
     */
    @Override
    public void setDefaultValues() {
        mWeather = null;
        mLastCall = 0;
    }


    public Weather getWeather() {
        return mWeather;
    }

    public void setWeather(Weather weather) {
        mWeather = weather;
    }

    public long getLastCall() {
        return mLastCall;
    }

    public void setLastCall(long lastCall) {
        mLastCall = lastCall;
    }
}
