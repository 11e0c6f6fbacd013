/*
 * Route calculation settings: a UserProfile per profile type, the selected type, whether to ask
 * for a profile, and motor and battery figures with a list of support levels. Persisted as one
 * JSON record under ROUTE_CALC_PREFS through PreferenceBase; load() returns stored data, or saves
 * and returns defaults. Getters hand out the live map entries and list, so edits through them
 * change this object but persist only after save().
 */
package com.mirator.fona.model.preferences;

import android.annotation.SuppressLint;

import com.mirator.fona.model.tour.RouteOptionsService.UserProfile;
import com.mirator.fona.model.tour.RouteOptionsService.UserProfileType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RouteCalcPreferences extends PreferenceBase {

    /**
     * A stored record with any other version is replaced by defaults on the next load.
     */
    private static final int PREF_VERSION = 3;
    public static final String ROUTE_CALC_PREFS = "ROUTE_CALC_PREFS";

    public static RouteCalcPreferences load() {
        return load(ROUTE_CALC_PREFS, RouteCalcPreferences.class, PREF_VERSION);
    }

    /**
     * Keyed by profile type; setDefaultValues fills one entry for each of the ten types it lists.
     */
    @SuppressLint("UseSparseArrays")
    private Map<UserProfileType, UserProfile> mUserProfiles = new HashMap<UserProfileType, UserProfile>();
    private UserProfileType mActualProfileType;
    private boolean mAskRouteProfile;
    private int mMotorPower;
    private int mBatteryCapacityW;
    private int mBatteryCapacityA;
    private int mBatteryVoltage;
    private int mSupportLevelCount;
    private ArrayList<Integer> mSupportLevelList = new ArrayList<Integer>();

    /**
     * Private: instances come from load, whose default creation opens this constructor through
     * reflection.
     */
    private RouteCalcPreferences(String sPrefName) {
        super(sPrefName);
    }

    /**
     * Replaces any profile already stored for that type.
     */
    public void setProfile(UserProfileType profileType, UserProfile profile) {
        mUserProfiles.put(profileType, profile);
    }

    public void setMotorPower(int motorPower) {
        mMotorPower = motorPower;
    }

    public void setBatteryCapacityW(int batteryCapacityW) {
        mBatteryCapacityW = batteryCapacityW;
    }

    public void setBatteryCapacityA(int batteryCapacityA) {
        mBatteryCapacityA = batteryCapacityA;
    }

    public void setBatteryVoltage(int batteryVoltage) {
        mBatteryVoltage = batteryVoltage;
    }

    public void setSupportLevelCount(int supportLevelCount) {
        mSupportLevelCount = supportLevelCount;
    }

    /**
     * Keeps the caller's list object itself, not a copy, so later edits by the caller show up
     * here.
     */
    public void setSupportLevelList(ArrayList<Integer> supportLevelList) {
        mSupportLevelList = supportLevelList;
    }

    /**
     * Returns null for a type with no entry.
     */
    public UserProfile getProfile(UserProfileType profileType) {
        return mUserProfiles.get(profileType);
    }

    public int getMotorPower() {
        return mMotorPower;
    }

    public int getBatteryCapacityW() {
        return mBatteryCapacityW;
    }

    public int getBatteryCapacityA() {
        return mBatteryCapacityA;
    }

    public int getBatteryVoltage() {
        return mBatteryVoltage;
    }

    public int getSupportLevelCount() {
        return mSupportLevelCount;
    }

    public ArrayList<Integer> getSupportLevelList() {
        return mSupportLevelList;
    }

    /**
     * Clears the map first so each listed type gets a fresh UserProfile built from its own type
     * defaults. TouringBike is preselected and asking for a profile is on.
     */
    @Override
    public void setDefaultValues() {
        mUserProfiles.clear();
        UserProfile userProfile;
        userProfile = new UserProfile();
        userProfile.setUserProfileDefaults(UserProfileType.CityBike);
        mUserProfiles.put(UserProfileType.CityBike, userProfile);

        userProfile = new UserProfile();
        userProfile.setUserProfileDefaults(UserProfileType.TouringBike);
        mUserProfiles.put(UserProfileType.TouringBike, userProfile);

        userProfile = new UserProfile();
        userProfile.setUserProfileDefaults(UserProfileType.MountainBike);
        mUserProfiles.put(UserProfileType.MountainBike, userProfile);

        userProfile = new UserProfile();
        userProfile.setUserProfileDefaults(UserProfileType.RacingBike);
        mUserProfiles.put(UserProfileType.RacingBike, userProfile);

        userProfile = new UserProfile();
        userProfile.setUserProfileDefaults(UserProfileType.SpedelecBike);
        mUserProfiles.put(UserProfileType.SpedelecBike, userProfile);

        userProfile = new UserProfile();
        userProfile.setUserProfileDefaults(UserProfileType.PedelecBike);
        mUserProfiles.put(UserProfileType.PedelecBike, userProfile);

        userProfile = new UserProfile();
        userProfile.setUserProfileDefaults(UserProfileType.Pedestrian);
        mUserProfiles.put(UserProfileType.Pedestrian, userProfile);

        userProfile = new UserProfile();
        userProfile.setUserProfileDefaults(UserProfileType.Bearing);
        mUserProfiles.put(UserProfileType.Bearing, userProfile);

        userProfile = new UserProfile();
        userProfile.setUserProfileDefaults(UserProfileType.Car);
        mUserProfiles.put(UserProfileType.Car, userProfile);

        userProfile = new UserProfile();
        userProfile.setUserProfileDefaults(UserProfileType.MotorBike);
        mUserProfiles.put(UserProfileType.MotorBike, userProfile);

        mActualProfileType = UserProfileType.TouringBike;
        mAskRouteProfile = true;

        mMotorPower = 250;
        mBatteryCapacityW = 500;
        mBatteryCapacityA = 11;
        mBatteryVoltage = 36;
        mSupportLevelCount = 4;
        // Four levels to match mSupportLevelCount, each a quarter step of the 250 motor power
        // rounded down: 62.5→62, 125, 187.5→187, 250.
        mSupportLevelList.add(62);
        mSupportLevelList.add(125);
        mSupportLevelList.add(187);
        mSupportLevelList.add(250);

    }

    public UserProfileType getActualProfileType() {
        return mActualProfileType;
    }

    /**
     * Any type may be set, including one without a map entry; getProfile then returns null for it.
     */
    public void setActualProfileType(UserProfileType profileType) {
        mActualProfileType = profileType;
    }

    public boolean isAskRouteProfile() {
        return mAskRouteProfile;
    }

    public void setAskRouteProfile(boolean askRouteProfile) {
        mAskRouteProfile = askRouteProfile;
    }

}
