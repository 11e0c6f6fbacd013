/*
 * Holds a rider's profile (wheel size, bike weight, body weight, size, birth year, a boolean
 * gender flag) together with campaign and banner tracking values, as a PreferenceBase subclass.
 * Callers obtain an instance through load(), which hands the store name, this class and
 * PREF_VERSION to the base loader. setDefaultValues overrides the base hook and fills every field,
 * and the getters and setters then read and replace single values.
 */
package com.mirator.fona.model.preferences;

public class UserProfilePreferences extends PreferenceBase {

    /**
     * Store name that the no-argument load() passes on; code should refer to the constant rather
     * than repeat its string value.
     */
    public static final String USERPROFIL_PREFS = "USERPROFILE_PREFS";
    /**
     * Version number handed to the base loader with the class whenever a profile is loaded, by
     * either load method.
     */
    private static final int PREF_VERSION = 1;

    private int mWheelSize;
    private int mBikeWeight;
    private int mUserWeight;
    private int mUserSize;
    private int mUserBirthYear;
    private boolean mUserGender;

    private String mLastCampaignShown;
    private String mActualCampaignShown;
    private int mStartsSinceActualCampaign;
    private String mBannerId;

    public static UserProfilePreferences load() {
        return load(USERPROFIL_PREFS);
    }

    /**
     * Loads from any named store with the same class and version as load(), so one profile class
     * can back more than one store.
     */
    public static UserProfilePreferences load(String filename) {
        return load(filename, UserProfilePreferences.class, PREF_VERSION);
    }

    public UserProfilePreferences(String filename) {
        super(filename);
    }

    @Override
    public void setDefaultValues() {
        // Numeric defaults are written as plain integers, with no unit conversion anywhere in this
        // class.
        mWheelSize = 2120;
        mBikeWeight = 20;
        mUserWeight = 70;
        mUserSize = 175;
        mUserBirthYear = 1997;
        mUserGender = false;

        // The campaign and banner strings default to empty strings, not null, so after defaults
        // are applied their getters return "" until a setter stores something else.
        mLastCampaignShown = "";
        mActualCampaignShown = "";
        mStartsSinceActualCampaign = 0;
        mBannerId = "";
    }

    public int getWheelSize() {
        return mWheelSize;
    }

    public void setWheelSize(int pWheelSize) {
        mWheelSize = pWheelSize;
    }

    public int getBikeWeight() {
        return mBikeWeight;
    }

    public void setBikeWeight(int pBikeWeight) {
        mBikeWeight = pBikeWeight;
    }

    public int getUserWeight() {
        return mUserWeight;
    }

    public void setUserWeight(int pUserWeight) {
        mUserWeight = pUserWeight;
    }

    public int getUserSize() {
        return mUserSize;
    }

    public void setUserSize(int pUserSize) {
        mUserSize = pUserSize;
    }

    public int getUserBirthYear() {
        return mUserBirthYear;
    }

    public void setUserBirthYear(int pUserBirthYear) {
        mUserBirthYear = pUserBirthYear;
    }

    public boolean getUserGender() {
        return mUserGender;
    }

    public void setUserGender(boolean pUserGender) {
        mUserGender = pUserGender;
    }

    public String getLastCampaignShown() {
        return mLastCampaignShown;
    }

    public void setLastCampaignShown(String aCampaignShown) {
        mLastCampaignShown = aCampaignShown;
    }

    /**
     * Reads mActualCampaignShown; the accessor pair says "Id" while the field says "Shown", but
     * both name the same value.
     */
    public String getActualCampaignId() {
        return mActualCampaignShown;
    }

    public void setActualCampaignId(String pActualCampaignShown) {
        mActualCampaignShown = pActualCampaignShown;
    }

    public int getStartsSinceActualCampaign() {
        return mStartsSinceActualCampaign;
    }

    public void setStartsSinceActualCampaign(int pStateSinceActualCampaign) {
        mStartsSinceActualCampaign = pStateSinceActualCampaign;
    }

    public String getBannerId() {
        return mBannerId;
    }

    public void setBannerId(String pBannerId) {
        mBannerId = pBannerId;
    }
}
