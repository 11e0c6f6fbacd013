/*
 * Reads, stores and labels the coordinate output format. getPositionFormat loads the value from
 * PositionFormatPrefs and falls back to WGS_SEXAGESIMAL. storePositionFormat saves the value there
 * and also writes it into the static Quantity.mOutputFormat, so the two stay in step only when
 * writes go through this helper. The two mapping methods turn a format into a short display string
 * or into the view id of the matching template.
 */
package com.mirator.fona.ui.locationentry.coordinate.positionformat;

import android.content.res.Resources;

import com.mirator.userapi.common.Quantity;

import de.unitednavigation.fona.R;

import timber.log.Timber;

public class PositionFormatHelper {

    /**
     * Never returns null, because a missing stored value becomes WGS_SEXAGESIMAL, the same value
     * PositionFormatPrefs.setDefaultValues assigns.
     */
    public static Quantity.OutputFormat getPositionFormat() {
        Quantity.OutputFormat result = PositionFormatPrefs.load().getPositionFormat();
        if (result == null) {
            return Quantity.OutputFormat.WGS_SEXAGESIMAL;
        }
        return result;
    }

    public static void storePositionFormat(Quantity.OutputFormat outputFormat) {
        // Saves first through a load, set and save round trip, then copies the value into
        // Quantity's static field.
        PositionFormatPrefs.updatePostionFormat(outputFormat);
        Quantity.mOutputFormat = outputFormat;
    }


    public static String getPositionFormatLabel(Resources resources) {
        return getLabelForPositionFormat(resources, getPositionFormat());
    }

    public static String getLabelForPositionFormat(Resources resources, Quantity.OutputFormat positionFormat) {

        // Each of the six handled formats maps to its short label string, for example WGS_DECIMAL
        // gives coordiantes_format_wgs_decimal_short. Null, or any value outside the six, falls
        // through to the log call and an empty string.
        if (positionFormat != null) {
            if (positionFormat.equals(Quantity.OutputFormat.WGS_SEXAGESIMAL)) {
                return resources.getString(R.string.coordiantes_format_wgs_sexagesimal_short);
            } else if (positionFormat.equals(Quantity.OutputFormat.WGS_DECIMAL)) {
                return resources.getString(R.string.coordiantes_format_wgs_decimal_short);
            } else if (positionFormat.equals(Quantity.OutputFormat.WGS)) {
                return resources.getString(R.string.coordiantes_format_wgs_short);
            } else if (positionFormat.equals(Quantity.OutputFormat.GK)) {
                return resources.getString(R.string.coordiantes_format_gk_short);
            } else if (positionFormat.equals(Quantity.OutputFormat.CH)) {
                return resources.getString(R.string.coordiantes_format_ch_short);
            } else if (positionFormat.equals(Quantity.OutputFormat.UTM)) {
                return resources.getString(R.string.coordiantes_format_utm_short);
            }
        }
        Timber.e("failed to get label for position format, because format is null");
        return "";
    }

    public static int getTemplateIdForPositionFormat(Quantity.OutputFormat positionFormat) {
        // Uses the same six-way match as the label lookup but returns view ids. Null or unmatched
        // input falls back to R.id.formatSexagesimal instead of failing.
        if(positionFormat != null)
        {
            if (positionFormat.equals(Quantity.OutputFormat.WGS_SEXAGESIMAL)) {
                return R.id.formatSexagesimal;
            } else if (positionFormat.equals(Quantity.OutputFormat.WGS_DECIMAL)) {
                return R.id.formatDecimals;
            } else if (positionFormat.equals(Quantity.OutputFormat.WGS)) {
                return R.id.formatDegrees;
            } else if (positionFormat.equals(Quantity.OutputFormat.GK)) {
                return R.id.formatGK;
            } else if (positionFormat.equals(Quantity.OutputFormat.CH)) {
                return R.id.formatCH;
            } else if (positionFormat.equals(Quantity.OutputFormat.UTM)) {
                return R.id.formatUTM;
            }
        }

        Timber.e("failed to get template for position format, because format is null");
        return R.id.formatSexagesimal;
    }
}
