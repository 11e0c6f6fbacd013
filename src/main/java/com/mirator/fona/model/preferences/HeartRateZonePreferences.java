/*
 * Heart-rate zone settings stored as one JSON record under HEARTRATEZONE_PREFS through
 * PreferenceBase. load() returns the stored copy, or freshly saved defaults when the record is
 * missing or stored under another version. Setters change only the in-memory object; nothing
 * reaches storage until save().
 */
package com.mirator.fona.model.preferences;

public class HeartRateZonePreferences extends PreferenceBase {

    public enum HeartRateZoneBehavior {
        HEART_RATE_ZONE_AUTO,
        HEART_RATE_ZONE_HALF_AUTO,
        HEART_RATE_ZONE_MANUEL
    }

    public enum HeartRateZoneTraining {
        ZONE_UNDEFINED,
        ZONE_EASY,
        ZONE_FATBURNING,
        ZONE_ENDURANCE,
        ZONE_TEMPO,
        ZONE_MAX
    }

    /**
     * Compared with the stored version on load; a change here makes existing records be replaced
     * by defaults.
     */
    private static final int PREF_VERSION = 1;
    public static final String HEARTRATEZONE_PREFS = "HEARTRATEZONE_PREFS";

    public static HeartRateZonePreferences load() {
        return load(HEARTRATEZONE_PREFS, HeartRateZonePreferences.class, PREF_VERSION);
    }

    /**
     * Same type and version under a caller-chosen key, so separate zone records can coexist.
     */
    public static HeartRateZonePreferences load(String sPrefName) {
        return load(sPrefName, HeartRateZonePreferences.class, PREF_VERSION);
    }

    private HeartRateZoneBehavior mHeartRateZoneAuto;
    private HeartRateZoneTraining mHeartRateZoneTraining;
    private boolean mTrainingAlarmOptic;
    private boolean mTrainingAlarmAccustic;
    private int mMaxHeartRate;
    private int mZoneMax;
    private int mZoneTempo;
    private int mZoneEndurance;
    private int mZoneFatBurning;
    private int mZoneEasy;

    /**
     * PreferenceBase's reflective default creation looks up exactly this single-String
     * constructor.
     */
    public HeartRateZonePreferences(String preferenceKey) {
        super(preferenceKey);
    }

    /**
     * Called by PreferenceBase when building defaults; assigns every field.
     */
    @Override
    public void setDefaultValues() {
        mHeartRateZoneAuto = HeartRateZoneBehavior.HEART_RATE_ZONE_AUTO ;
        // Defaults to the endurance zone with both training alarms off.
        mHeartRateZoneTraining = HeartRateZoneTraining.ZONE_ENDURANCE ;
        mTrainingAlarmOptic = false;
        mTrainingAlarmAccustic = false;
        // The five zone thresholds are 90, 80, 70, 60 and 50 percent of 202, rounded to nearest
        // (181.8→182, 161.6→162, 141.4→141, 121.2→121, 101); the setters do not keep this
        // relation.
        mMaxHeartRate = 202;
        mZoneMax = 182;
        mZoneTempo = 162;
        mZoneEndurance = 141;
        mZoneFatBurning = 121;
        mZoneEasy = 101;
    }

    public HeartRateZoneBehavior getHeartRateZoneAuto() {
        return mHeartRateZoneAuto;
    }

    public void setHeartRateZoneAuto(HeartRateZoneBehavior heartRateZoneAuto) {
        this.mHeartRateZoneAuto = heartRateZoneAuto;
    }

    public HeartRateZoneTraining getHeartRateZoneTraining() {
        return mHeartRateZoneTraining;
    }

    public void setHeartRateZoneTraining(HeartRateZoneTraining heartRateZoneTraining) {
        this.mHeartRateZoneTraining = heartRateZoneTraining;
    }

    public boolean getTrainingAlarmOptic() {
        return mTrainingAlarmOptic;
    }

    public void setTrainingAlarmOptic(boolean trainingAlarmOptic) {
        this.mTrainingAlarmOptic = trainingAlarmOptic;
    }

    public boolean getTrainingAlarmAccustic() {
        return mTrainingAlarmAccustic;
    }

    public void setTrainingAlarmAccustic(boolean trainingAlarmAccustic) {
        this.mTrainingAlarmAccustic = trainingAlarmAccustic;
    }

    public int getMaxHeartRate() {
        return mMaxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.mMaxHeartRate = maxHeartRate;
    }

    public int getZoneMax() {
        return mZoneMax;
    }

    public void setZoneMax(int zoneMax) {
        this.mZoneMax = zoneMax;
    }

    public int getZoneTempo() {
        return mZoneTempo;
    }

    public void setZoneTempo(int zoneTempo) {
        this.mZoneTempo = zoneTempo;
    }

    public int getZoneEndurance() {
        return mZoneEndurance;
    }

    public void setZoneEndurance(int zoneEndurance) {
        this.mZoneEndurance = zoneEndurance;
    }

    public int getZoneFatBurning() {
        return mZoneFatBurning;
    }

    public void setZoneFatBurning(int zoneFatBurning) {
        this.mZoneFatBurning = zoneFatBurning;
    }

    public int getZoneEasy() {
        return mZoneEasy;
    }

    public void setZoneEasy(int zoneEasy) {
        this.mZoneEasy = zoneEasy;
    }

}
