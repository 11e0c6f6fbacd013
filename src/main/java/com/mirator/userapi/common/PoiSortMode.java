/*
 * Lists the sort orders, each with a wire code starting at 1 that fromInt maps back by position in
 * declaration order, so 2 gives ALPHABETICAL.
 */
package com.mirator.userapi.common;

public enum PoiSortMode {
    DISTANCE(1), ALPHABETICAL(2);

    private final int mID;

    PoiSortMode(int ID) {
        mID = ID;
    }

    public int getValue() {
        return mID;
    }

    public static PoiSortMode fromInt(int value) {
        return values()[value - 1];
    }
}
