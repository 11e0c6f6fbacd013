/*
 * Holds persisted circuit-planner settings under a fixed key through PreferenceBase: circuit type,
 * duration in minutes and distance in meters, each with a plain getter and setter.
 */
package com.mirator.fona.ui.circuitplanner;

import com.mirator.fona.model.preferences.PreferenceBase;

public class CircuitPrefs extends PreferenceBase {

    /**
     * The two allowed values of mCircuitType.
     */
    public static final int CIRCUIT_TYPE_DURATION = 0;
    public static final int CIRCUIT_TYPE_DISTANCE = 1;
    public static final int VERSION = 2;

    private static final String KEY = "CircuitPlannerPrefs";

    int mCircuitType;
    int mDurationMinutes;
    int mDistanceMeters;

    protected CircuitPrefs(String name) {
        super(name);
    }

    public static CircuitPrefs load() {
        return load(KEY, CircuitPrefs.class, 1);
    }

    @Override
    public void setDefaultValues() {
        // Defaults are 90 minutes, 35 km (35000 m) and a distance-based circuit.
        mDurationMinutes = 90;
        mDistanceMeters = 35 * 1000;
        mCircuitType = CIRCUIT_TYPE_DISTANCE;
    }

    public void setCircuitType(int circuitType) {
        mCircuitType = circuitType;
    }

    public int getCircuitType() {
        return mCircuitType;
    }

    public int getDistanceMeters() {
        return mDistanceMeters;
    }

    public void setDistanceMeters(int distanceMeters) {
        mDistanceMeters = distanceMeters;
    }

    public int getDurationMinutes() {
        return mDurationMinutes;
    }

    public void setDurationMinutes(int durationMinutes) {
        mDurationMinutes = durationMinutes;
    }
}
