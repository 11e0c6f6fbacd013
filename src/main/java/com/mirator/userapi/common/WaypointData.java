/*
 * Holds a mutable user waypoint. Its identity is a random UUID created in each constructor, so
 * equals and hashCode use only that id and every setter leaves identity and hash unchanged. The
 * position lives inside the Address, and the position getter and setter go through it. Three
 * constructors build the record from a full set of fields, from a bare position or from a named
 * address. Each fills the fields it lacks with fixed defaults: type WT_GENERIC, empty description
 * and GPX file, and the current time as creation date.
 */
package com.mirator.userapi.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class WaypointData {
    private UUID mId;
    private Address mAddress;
    private Date mCreationDate;
    private String mDescription;
    private String mGpxFile;
    private String mName;
    private int mType;
    private int mElevation;
    /**
     * This flag plays no part in equality and defaults to false.
     */
    private boolean mSelected;
    
 // Waypoint Types
    public static final int WT_GENERIC = 5000;
    
    public WaypointData(Address address, int type, int elevation, Date date, String name, String description, String gpxFile) {
        // The address and its position must be non-null; the other arguments may be null.
        if(address == null || address.getGeoPos() == null) 
            throw new NullPointerException();
        // Gives a fresh random id each time, so two objects built from identical inputs are
        // unequal, barring a UUID collision.
        mId = UUID.randomUUID();
        mAddress = address;
        mType = type;
        mElevation = elevation;
        mCreationDate = date;
        mName = name;
        mDescription = description;
        mGpxFile = gpxFile;
    }
    
    public WaypointData(GeoPos pos, int elevation) {
        if(pos == null) 
            throw new NullPointerException();
        mId = UUID.randomUUID();
        // Wraps the position in an Address whose six text parts are empty strings. The name
        // becomes the current local date-time text from getCurrentDateTime.
        mAddress = new Address (pos, "", "", "", "", "", "");
        mType = WT_GENERIC;
        mElevation = elevation;
        mCreationDate = Calendar.getInstance().getTime();
        mName = getCurrentDateTime();
        mDescription = "";
        mGpxFile = "";
    }

    public WaypointData(AddressWithName address) {
        // Only the address is null-checked here; unlike the full constructor, its position is not
        // checked.
        if(address == null) 
            throw new NullPointerException();
        mId = UUID.randomUUID();
        mAddress = address;
        mType = WT_GENERIC;
        // Elevation is set to Integer.MIN_VALUE, because this constructor takes no elevation
        // argument.
        mElevation = Integer.MIN_VALUE;
        mCreationDate = Calendar.getInstance().getTime();
        mName = address.getName();
        mDescription = "";
        mGpxFile = "";
    }
    
    @Override
    public int hashCode() {
        return mId.hashCode();
    }
    
    @Override
    public boolean equals (Object o) {
        if (!(o instanceof WaypointData))
            return false;
        // A non-WaypointData argument, including null, fails the instanceof test and returns
        // false.
        return mId.equals(((WaypointData) o).getId());
    }
    
    public String getIdString() {
        // Returns the UUID's standard 36-character hyphenated text.
        return String.valueOf(mId);
    }
    
    /**
     * Declared final so a subclass cannot change the id that equals and hashCode rely on.
     */
    public final UUID getId() {
        return mId;
    }
    
    public GeoPos getPosition() {
        // Reads through the address, so after setAddress(null) this and setPosition throw.
        return mAddress.getGeoPos();
    }
    
    public void setPosition(GeoPos pos) {
        // Changes the shared Address object itself, so anything else holding that Address sees the
        // new position.
        mAddress.setGeoPos(pos);
    }
    
    public int getElevation() {
        return mElevation;
    }

    public void setElevation(int elevation) {
        mElevation = elevation;
    }
    
    public Address getAddress() {
        return mAddress;
    }
    
    public void setAddress(Address address) {
        mAddress = address;
    }
    
    public Date getCreationDate() {
        return mCreationDate;
    }
    
    public void setCreationDate(Date creationDate) {
        mCreationDate = creationDate;
    }

    public String getDescription() {
        return mDescription;
    }
    public void setDescription(String description) {
        mDescription = description;
    }
    
    public String getGpxFile() {
        return mGpxFile;
    }
    
    public void setGpxFile(String gpxFile) {
        mGpxFile = gpxFile;
    }

    public String getName() {
        return mName;
    }
    
    public void setName(String name) {
        mName = name;
    }
    
    public int getType() {
        return mType;
    }
    
    public void setType(int type) {
        mType = type;
    }

    public static String getCurrentDateTime() {
        // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // threads.
        Date cuurentDate = Calendar.getInstance().getTime();
        TimeZone defaultTz = Calendar.getInstance().getTimeZone();
        // The 24-hour pattern always gives 19 characters, and it is formatted in the default time
        // zone read from Calendar.
        SimpleDateFormat desiredFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        desiredFormat.setTimeZone(defaultTz);
        return desiredFormat.format(cuurentDate);
    }
    
    public boolean isSelected() {
        return mSelected;
    }
    
    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
