/*
 * Wraps a WaypointData with an int distance to serve as an ILocation. Identity comes only from the
 * data's UUID: equals and hashCode ignore the distance, so one waypoint at different distances
 * still counts as the same element in sets and maps. Two static comparators sort waypoints by
 * ascending distance or by name regardless of case. The constructors reject null data, but setData
 * accepts null. The three location getters then return null, while equals and hashCode need
 * non-null data.
 */
package com.mirator.userapi.common;

import java.util.Comparator;

public class Waypoint implements ILocation {
    private int mDistance;
    private WaypointData mData;
    
    public Waypoint(int distance, WaypointData data) {
        if (data == null) 
            throw new NullPointerException();
        mDistance = distance;
        mData = data;
    }
    
    public Waypoint(WaypointData data) {
        if (data == null) 
            throw new NullPointerException();
        mDistance = 0;
        mData = data;
    }
    
    @Override
    public int hashCode() {
        // Consistent with equals because both use only the data's id.
        return mData.getId().hashCode();
    }
    
    @Override
    public boolean equals (Object o) {
        if (!(o instanceof Waypoint))
            return false;
        WaypointData otherData = ((Waypoint) o).getData();
        // Waypoints with the same data id are equal even when their distances differ.
        return otherData != null && mData.getId().equals(otherData.getId());
    }
    
    public int getDistance() {
        return mDistance;
    }
    public void setDistance(int distance) {

        mDistance = distance;
    }
    public WaypointData getData() {

        return mData;
    }
    public void setData(WaypointData data) {

        mData = data;
    }
    
    @Override
    public ILocation deepCopy() {
        // The copy refers to the same WaypointData object, so changes made through either are seen
        // by both, and the copy equals the original.
        return new Waypoint(mDistance, mData);
    }

    @Override
    public GeoPos getGeoPos() {
        return mData == null ? null : mData.getPosition();
    }
    
    public Address getAddress() {
        return mData == null ? null : mData.getAddress();
    }
    
    public String getDescription() {
        return mData == null ? null : mData.getDescription();
    }
    
    public static final Comparator<Waypoint> DISTANCE_COMPARATOR = new Comparator<Waypoint>() {
        @Override
        public int compare(Waypoint first, Waypoint second) {
            // Ascending by distance. The subtraction overflows and gives the wrong sign when the
            // two distances are more than Integer.MAX_VALUE apart.
            return first.getDistance() - second.getDistance() ;
        }            
    };
    
    public static final Comparator<Waypoint> NAME_COMPARATOR = new Comparator<Waypoint>() {
        @Override
        public int compare(Waypoint first, Waypoint second) {
            // The order ignores case, so "alice" comes before "Bob". A null name or null data
            // throws.
            return first.getData().getName().compareToIgnoreCase(second.getData().getName());
        }            
    };
    
}
