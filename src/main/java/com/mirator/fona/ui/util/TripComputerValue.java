/*
 * One labelled trip computer entry: a key, a value type, short and long title resource ids, and a
 * display string updated through setValue.
 */
package com.mirator.fona.ui.util;

public class TripComputerValue {

    private String mKey;
    private TripComputerEntries.ValueType mType;

    private int mTitleRes;
    private int mTitleLongRes;

    private String mValue;

    /**
     * Short form: the long title falls back to the same resource as the short title.
     */
    public TripComputerValue(String key, TripComputerEntries.ValueType type, int titleRes) {
        this(key, type, titleRes, titleRes);
    }

    public TripComputerValue(String key, TripComputerEntries.ValueType type, int titleRes, int titleLongRes) {
        mKey = key;
        mType = type;
        mTitleRes = titleRes;
        setTitleLongRes(titleLongRes);

        // Starts as an empty string rather than null, so getValue returns text before the first
        // setValue.
        mValue = "";
    }

    public String getKey() {
        return mKey;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    public TripComputerEntries.ValueType getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public int getTitleLongRes() {
        return mTitleLongRes;
    }

    public void setTitleLongRes(int titleLongRes) {
        mTitleLongRes = titleLongRes;
    }
}
