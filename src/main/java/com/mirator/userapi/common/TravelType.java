/*
 * Lists travel modes with fixed int codes, and a static lookup built from every constant maps a
 * code back to its constant. The track variants are 0x10 plus the code of BEARING or ROUTING.
 */
package com.mirator.userapi.common;

import android.util.SparseArray;

public enum TravelType {
    NONE(0),
    BEARING(1),
    ROUTING(2),
    
    GPX_TRACK(0x10),
    GPX_TRACK_BEARING(0x11),
    GPX_TRACK_ROUTING(0x12);
    
    static SparseArray<TravelType> mMap = new SparseArray<TravelType>();
    
    static {
        // Runs once when the class loads, so fromInt sees every constant.
        for (TravelType type : TravelType.values()) {
            mMap.put(type.getValue(), type);
        }
    }
    
    private final int mValue;
    
    private TravelType(int value) {
        mValue = value;
    }
    
    public int getValue() {
        return mValue;
    }
    
    public static TravelType fromInt(int type) {
        // SparseArray.get returns null for a code that no constant uses, for example 3.
        return mMap.get(type);
    }
}
