/*
 * Holds one chart marker: a distance along the route, a flag to hide it unless selected, and its
 * kind. Only the distance can change after construction, which HeartRateProfile.setOffset uses to
 * shift markers.
 */
package com.mirator.controls.heartratechart;

public class HeartRateMarker {
    public enum HeartRateMarkerType {
        VerticalLine,
        ActualPosition,
        StartFlag,
        StopOverFlag,
        DestinationFlag,
        SelectedFlag
    }

    private int mDistance;
    private boolean mHideUnlessSelected;
    private HeartRateMarkerType mType;

    public HeartRateMarker(int distance, boolean hideUnlessSelected, HeartRateMarkerType type) {
        mDistance = distance;
        mHideUnlessSelected = hideUnlessSelected;
        mType = type;
    }

    public int getDistance() {
        return mDistance;
    }

    public void setDistance(int distance) {
        mDistance = distance;
    }

    public boolean getHideUnlessSelected() {
        return mHideUnlessSelected;
    }

    public HeartRateMarkerType getType() {
        return mType;
    }
}
