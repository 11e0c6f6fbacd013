/*
 * Stored preference that holds the chosen measurement unit under one key and version; it is read
 * with load and written back with PreferenceBase's save, and its default unit is kilometres and
 * metres.
 */
package com.mirator.fona.ui.settings.measurementunit;

import com.mirator.fona.model.preferences.PreferenceBase;
import com.mirator.userapi.common.Quantity;

public class MeasurementUnitPrefs extends PreferenceBase {
    public static final String KEY = "KEY_MEASUREMENT_UNIT";
    public static final int VERSION = 1;
    private Quantity.OutputFormat mMeasurementUnit;


    protected MeasurementUnitPrefs(String key) {
        super(key);
    }

    public static MeasurementUnitPrefs load() {
        return load(KEY, MeasurementUnitPrefs.class, VERSION);
    }

    /**
     * Reads the stored record, replaces the unit and saves it, so callers do not need to load
     * first.
     */
    public static void updateMeasurementUnit(Quantity.OutputFormat measurementUnit) {
        MeasurementUnitPrefs pref = MeasurementUnitPrefs.load();
        pref.setMeasurementUnit(measurementUnit);
        pref.save();
    }

    @Override
    public void setDefaultValues() {
        // Default unit supplied through the PreferenceBase hook.
        setMeasurementUnit(Quantity.OutputFormat.KiloMeterAndMeter);
    }

    public Quantity.OutputFormat getMeasurementUnit() {
        return mMeasurementUnit;
    }

    public void setMeasurementUnit(Quantity.OutputFormat measurementUnit) {
        mMeasurementUnit = measurementUnit;
    }

}
