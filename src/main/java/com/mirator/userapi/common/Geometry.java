/*
 * Holds a point, polyline or polygon as a type plus a list of positions. It reads and writes that
 * data as a binary message: the type ordinal, the position count, then each position.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class Geometry extends AbstractInOutMsgStruct
{
    public enum GeometryType {
    	GT_POINT, GT_POLYLINE, GT_POLYGON
    }
    
    private GeometryType mType;
    private List<GeoPos> mGeoPositions;
    
    public Geometry() {
    	super();
    }
    
    /**
     * Wraps a single location as a one-point geometry.
     */
    public Geometry(ILocation location) {
    	this();
    	
    	this.mType = GeometryType.GT_POINT;
    	this.mGeoPositions = new ArrayList<GeoPos>(1);
    	mGeoPositions.add(location.getGeoPos());
    }
    
    public Geometry(GeometryType type, List<GeoPos> geoPositions) {
    	this.mType = type;
    	this.mGeoPositions = geoPositions;
    }    

    public Geometry(ByteBuffer buffer) {
        super(buffer);
    }

    /**
     * Writes the enum ordinal, so reordering the GeometryType constants changes the byte values on
     * both sides.
     */
    @Override
    public void serialize(ByteBuffer buffer) {
        buffer.putInt(mType.ordinal());
        buffer.putInt(mGeoPositions.size());
        for (GeoPos geoPos: mGeoPositions) {
            geoPos.serialize(buffer);
        }
    }

    /**
     * Counts 8 bytes per position. Example: with 3 positions, 4 + 4 + 3 * 8 = 32 bytes.
     */
    @Override
    public int getSerializedSize() {
        return Integer.SIZE / 8 +                       // mType
               Integer.SIZE / 8 +                       // mGeoPositions.size()
               2 * Integer.SIZE / 8 * mGeoPositions.size(); // all geopositions
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        // Any value outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        mType = GeometryType.values()[buffer.getInt()];
        int numGeopositions = buffer.getInt();
        mGeoPositions = new ArrayList<>(numGeopositions);
        for (int i=0; i < numGeopositions; ++i) {
            mGeoPositions.add(new GeoPos(buffer));
        }
    }

	public GeometryType getType() {
		return mType;
	}

	public void setType(GeometryType mType) {
		this.mType = mType;
	}

	public List<GeoPos> getGeoPositions() {
		return mGeoPositions;
	}

	public void setGeoPositions(List<GeoPos> mGeoPositions) {
		this.mGeoPositions = mGeoPositions;
	}
    
}
