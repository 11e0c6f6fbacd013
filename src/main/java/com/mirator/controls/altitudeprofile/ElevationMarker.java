/*
 * Holds one marker on an elevation profile: its distance along the route, whether it is hidden
 * unless selected, and its kind. Only the distance can change after construction.
 */
package com.mirator.controls.altitudeprofile;

public class ElevationMarker {

	public enum ElevationMarkerType{
		VerticalLine, ActualPosition, StartFlag, StopOverFlag, DestinationFlag, SelectedFlag 
	}
	
	private int mDistance;
	private boolean mHideUnlessSelected;
    private ElevationMarkerType mType;

	public ElevationMarker(int distance, boolean hideUnlessSelected, ElevationMarkerType markerType){
		mDistance = distance;
		mHideUnlessSelected = hideUnlessSelected;
        mType = markerType;
	}

	public int getDistance() { return mDistance; }
    public void setDistance(int distance) {mDistance = distance;}
	public boolean getHideUnlessSelected() { return mHideUnlessSelected; }
    public ElevationMarkerType getType(){ return mType; }
}
