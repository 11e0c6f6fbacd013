/*
 * Persists a mapping from screen-position keys to value-type names and turns those names into
 * TripComputerValue objects on request. A caller loads an instance by file name and version
 * through PreferenceBase, then calls getConfig with a position. getConfig looks up the stored name
 * for that position and passes it to the TripComputerEntries lookup chosen by the ValueType.
 * setDefaultValues clears the map and refills it with the built-in layout, and addConfig changes
 * single entries.
 */
package com.mirator.fona.prefs;

import android.annotation.SuppressLint;

import com.mirator.fona.model.preferences.PreferenceBase;
import com.mirator.fona.ui.util.TripComputerEntries;
import com.mirator.fona.ui.util.TripComputerValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Preferences are stored into a HashMap with string keys, mapping a position to a value type.
 */
public class TripComputerPreferences extends PreferenceBase {

    /**
     * Default file name; the no-argument load reads from this file.
     */
    public static final String TRIP_PREFS = "TRIPCOMPUTER_PREFS";
    /**
     * Passed to PreferenceBase.load together with the file name.
     */
    private static final int PREF_VERSION = 5;

    /**
     * Keys are position strings and values are type names, and each key holds one name. A second
     * put under the same key replaces the first.
     */
    @SuppressLint("UseSparseArrays")
    private Map<String, String> mConfigs = new HashMap<>();

    /**
     * Chooses which TripComputerEntries lookup getConfig applies to the stored name.
     */
    public enum ValueType {
        TOUR, TRACK, TRACK2, ALL, BIKECOMPUTER
    }

    public static TripComputerPreferences load() {
        return load(TRIP_PREFS);
    }

    public static TripComputerPreferences load(String filename) {
        return load(filename, TripComputerPreferences.class, PREF_VERSION);
    }

    public TripComputerPreferences(String filename) {
        super(filename);
    }

    /**
     * Overwrites any name already stored for this position.
     */
    public void addConfig (String position , String type) {
        mConfigs.put(position , type);
    }

    /**
     * The position is turned into a key with toString(), so a string or any object whose toString
     * matches a stored key works, and a null position throws NullPointerException. An absent key
     * passes null to the lookup. For example, position "track_valueone" with TRACK resolves
     * "DistanceToDestination" through getTrackValueConfiguration.
     */
    public TripComputerValue getConfig(Object position, ValueType type) {
        switch (type) {
            case TOUR:
                return TripComputerEntries.getTourValueConfiguration(mConfigs.get(position.toString()));
            case TRACK:
                return TripComputerEntries.getTrackValueConfiguration(mConfigs.get(position.toString()));
            case TRACK2:
                return TripComputerEntries.getTrack2ValueConfiguration(mConfigs.get(position.toString()));
            case ALL:
                return TripComputerEntries.getValueConfiguration(mConfigs.get(position.toString()));
            // ALL, BIKECOMPUTER and the default branch all use the general getValueConfiguration
            // lookup.
            case BIKECOMPUTER:
                return TripComputerEntries.getValueConfiguration(mConfigs.get(position.toString()));
            default:
                return TripComputerEntries.getValueConfiguration(mConfigs.get(position.toString()));
        }
    }

    /**
     * Uses the general lookup (ALL) for callers that do not give a ValueType.
     */
    public TripComputerValue getConfig(Object position) {
        return getConfig(position, ValueType.ALL);
    }

    @Override
    public void setDefaultValues() {
        // Clearing first means a reset drops any position keys that were added earlier and are not
        // in the default list below.
        mConfigs.clear();
        // Keys follow a prefix_position pattern, and the values are type names that getConfig
        // resolves later.
        addConfig("routeinfo_valueone", "CurrentSpeed");
        addConfig("routeinfo_valuetwo", "GeoPosition");
        addConfig("routeinfo_valuethree", "Altitude");
        addConfig("routeinfo_valuefour", "MaximumAltitude");
        addConfig("routeinfo_valuefive", "MaximumSpeed");
        addConfig("routeinfo_valuesix", "MinimumAltitude");
        addConfig("tripcomputer_valueone", "AverageSpeed");
        addConfig("tripcomputer_valuetwo", "Altitude");
        addConfig("tripcomputer_valuethree", "GeoPosition");
        addConfig("tripcomputer_valuefour", "MaximumSpeed");
        addConfig("tripcomputer_valuefive", "CurrentSpeed");
        addConfig("tripcomputer_valuesix", "MaximumAltitude");
        addConfig("tripcomputer_valueseven", "MinimumAltitude");
        addConfig("routecalculated_valueone", "DistanceToDestination");
        addConfig("routecalculated_valuetwo", "RemainingTime");
        addConfig("altitude_valueone", "DistanceToDestination");
        addConfig("altitude_valuetwo", "RemainingTime");
        addConfig("track_valueone", "DistanceToDestination");
        addConfig("track_valuetwo", "TravelledAltitudeDiff");
        addConfig("track2_valueone", "DistanceToDestination");
        addConfig("track2_valuetwo", "MaximumHeartRate");
        addConfig("", "CurrentSpeed");
        addConfig("", "DistanceToDestination");
        addConfig("", "AverageSpeed");
        addConfig("", "Altitude");
        addConfig("", "TravelledAltitudeDiff");
        addConfig("", "TravelledDistance");
        addConfig("", "EnergyConsumption");
        addConfig("", "Pace");
        addConfig("", "TimeInMovement");
    }
}
