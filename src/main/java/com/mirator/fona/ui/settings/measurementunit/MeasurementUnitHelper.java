package com.mirator.fona.ui.settings.measurementunit;

import android.content.res.Resources;

import com.mirator.userapi.common.Quantity;

import de.unitednavigation.fona.R;

public class MeasurementUnitHelper {

    /**
     * Same string as MeasurementUnitPrefs.KEY.
     */
    public static final String KEY_MEASUREMENT_UNIT = "KEY_MEASUREMENT_UNIT";

    public static Quantity.OutputFormat getMeasurementUnit() {
        return MeasurementUnitPrefs.load().getMeasurementUnit();
    }

    public static void storePositionFormat(Quantity.OutputFormat measurementUnit) {
        MeasurementUnitPrefs.updateMeasurementUnit(measurementUnit);
        // Besides saving, this sets the static Quantity.mMeasurementUnit, so readers of that field
        // see the new unit at once.
        Quantity.mMeasurementUnit = measurementUnit;

    }

    /**
     * Get label for the big measurement unit
     *
     * @param res important for i18n (translations)
     * @return either mile or kilometre, or null for any other unit
     */
    public static String getBigMeasurementUnitLabel(Resources res) {
        // Each getMeasurementUnit call loads the preferences again, so this may load them twice.
        if (Quantity.OutputFormat.MileAndMeter.equals(MeasurementUnitHelper.getMeasurementUnit())) {
            return res.getString(R.string.unit_mile);
        } else if (Quantity.OutputFormat.KiloMeterAndMeter.equals(MeasurementUnitHelper.getMeasurementUnit())) {
            return res.getString(R.string.unit_kilometre);
        }

        return null;
    }
}
