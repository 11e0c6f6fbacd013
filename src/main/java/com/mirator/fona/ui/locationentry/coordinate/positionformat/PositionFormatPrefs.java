/*
 * Stored preference holding one coordinate output format under POSITION_FORMAT_KEY, loaded and
 * saved through PreferenceBase with VERSION 1.
 */
package com.mirator.fona.ui.locationentry.coordinate.positionformat;

import com.mirator.fona.model.preferences.PreferenceBase;
import com.mirator.userapi.common.Quantity;

public class PositionFormatPrefs extends PreferenceBase {
    public static final int VERSION = 1;
    public static final String KEY = "POSITION_FORMAT_KEY";

    private Quantity.OutputFormat mOutputFormat;

    protected PositionFormatPrefs(String key) {
        super(key);
    }

    public static PositionFormatPrefs load()
    {
        return load(KEY, PositionFormatPrefs.class, VERSION);
    }


    /**
     * Loads the current record, replaces the format and saves it. A null argument is stored as
     * given, and PositionFormatHelper.getPositionFormat then reports it as WGS_SEXAGESIMAL.
     */
    public static void updatePostionFormat(Quantity.OutputFormat postionFormat) {
        PositionFormatPrefs prefs = load();
        prefs.setPositionFormat(postionFormat);
        prefs.save();
    }

    @Override
    public void setDefaultValues() {
        mOutputFormat = Quantity.OutputFormat.WGS_SEXAGESIMAL;
    }
    public Quantity.OutputFormat getPositionFormat() {
        return mOutputFormat;
    }

    public void setPositionFormat(Quantity.OutputFormat mOutputFormat) {
        this.mOutputFormat = mOutputFormat;
    }
}
