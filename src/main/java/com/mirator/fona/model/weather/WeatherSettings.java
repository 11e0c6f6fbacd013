/*
 * Names the two weather sources: OPEN_WEATHER_MAP and DARK_SKY.
 */
package com.mirator.fona.model.weather;

public enum WeatherSettings {
    OPEN_WEATHER_MAP,
    DARK_SKY
}
