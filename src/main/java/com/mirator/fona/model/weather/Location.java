package com.mirator.fona.model.weather;

/**
 * The place a weather reply is for, as the parser reads it: coordinates in degrees, country, city
 * and the sun times in seconds since the epoch. Fields a provider does not give stay unset.
 */
public class Location {
    private float mLatitude;
    private float mLongitude;
    private long mSunrise;
    private long mSunset;
    private String mCountry;
    private String mCity;

    public void setLatitude(float latitude) {
        this.mLatitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.mLongitude = longitude;
    }

    public void setSunrise(long sunrise) {
        this.mSunrise = sunrise;
    }

    public void setSunset(long sunset) {
        this.mSunset = sunset;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }
}
