/*
 * A map search result: a location with a label, an icon id, and its distances to the user and to
 * the search center. The comparator sorts by search-center distance, nearest first.
 */
package com.mirator.fona.ui.map;

import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.ILocation;

import java.util.Comparator;

public class MapClickLocation implements ILocation {
    private ILocation mPos;
    private String mText;
    private double mDistanceToUser;
    private int mIconId;
    private double mDistanceToSearchCenter;
    public static Comparator<MapClickLocation> LocationSortByDistanceFromClick = new Comparator<MapClickLocation>() {
        @Override
        public int compare(MapClickLocation lhs, MapClickLocation rhs) {
            return Double.compare(lhs.mDistanceToSearchCenter, rhs.mDistanceToSearchCenter);
        }
    };

    public MapClickLocation(ILocation pos, String text, double distanceToUser, double distanceToSearchCenter, int iconId) {
        mPos = pos;
        mText = text;
        mDistanceToUser = distanceToUser;
        mDistanceToSearchCenter = distanceToSearchCenter;
        mIconId = iconId;
    }

    public ILocation getPos() {
        return mPos;
    }

    public String getText() {
        return mText;
    }

    public double getDistanceToUser() {
        return mDistanceToUser;
    }

    public int getIconId() {
        return mIconId;
    }

    public double getDistanceSearchCenter() {
        return mDistanceToSearchCenter;
    }

    /**
     * Delegates to the wrapped location, so mPos must be non-null.
     */
    @Override
    public GeoPos getGeoPos() {
        return mPos.getGeoPos();
    }

    @Override
    public ILocation deepCopy() {
        // Builds a new wrapper with the same values. mPos is passed on as the same object.
        return new MapClickLocation(mPos, mText, mDistanceToUser, mDistanceToSearchCenter, mIconId);
    }
}
