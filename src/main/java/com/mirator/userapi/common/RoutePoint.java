/*
 * Route point with a path node, a geographic position, a distance, a road side and a direction
 * flag. serialize writes them in that fixed order and deserialize reads them back in the same
 * order. getSerializedSize must match that layout. The GeoPos constructor builds a point from
 * coordinates alone.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

/**
 * A plain structure to store route points.
 *
 */
public class RoutePoint extends AbstractInOutMsgStruct implements ILocation{

	private PathNode mPathNode;
	private GeoPos mGeoPos;
	private int mDistance;
	private RoadSides mRoadSide;
	private boolean mIgnoreDirection;
	/**
	 * Create an object from serialized data.
	 */
	public RoutePoint(ByteBuffer buff) {
		super(buff);
	}
	
	/**
	 * Create an empty object for serialization.
	 */
	public RoutePoint() {	}

	/**
	 * Create a point from coordinates.
	 */
	public RoutePoint(GeoPos pos) {
		mPathNode = new PathNode(); 
		mGeoPos = pos;
		// -1 and UNKNOWN mark that distance and road side are not given; a fresh PathNode and true
		// for the direction flag fill the rest.
		mDistance = -1;
		mRoadSide = RoadSides.UNKNOWN;
		mIgnoreDirection = true;
	}
	
	public RoutePoint(PathNode pathNode, GeoPos geoPos,	int distance, RoadSides roadSide, boolean ignoreDirection) {
		
		mPathNode = pathNode;
		mGeoPos = geoPos;
		mDistance = distance;
		mRoadSide = roadSide;
		mIgnoreDirection = ignoreDirection;
	}

	@Override
	public void serialize(ByteBuffer buff) {
		mPathNode.serialize(buff);
		mGeoPos.serialize(buff);
		buff.putInt(mDistance);
		// The road side goes out as its ordinal, so reordering the RoadSides constants changes
		// what existing data means.
		buff.putInt(mRoadSide.ordinal());
		buff.putInt(mIgnoreDirection? 1 : 0);
	}

	@Override
	public int getSerializedSize() {
		// The three 4-byte ints are distance, road side ordinal and direction flag.
		return mPathNode.getSerializedSize() + mGeoPos.getSerializedSize() + 4 +4+4;
	}

	@Override
	public void deserialize(ByteBuffer buff) {
		mPathNode = new PathNode(buff);
		mGeoPos = new GeoPos(buff);
		mDistance = buff.getInt();
		// The int indexes values(), so only 0 to 3 are accepted; any other value throws
		// ArrayIndexOutOfBoundsException.
		mRoadSide = RoadSides.values()[buff.getInt()];
		// Any non-zero value reads as true, matching the 1 or 0 that serialize writes.
		mIgnoreDirection = buff.getInt() != 0;
	}

	public PathNode getPathNode() {
		return mPathNode;
	}

	public void setPathNode(PathNode pathNode) {
		mPathNode = pathNode;
	}

	@Override
	public GeoPos getGeoPos() {
		return mGeoPos;
	}
	
	public void setGeoPos(GeoPos geoPos) {
		mGeoPos = geoPos;
	}
	
	public int getDistance() {
		return mDistance;
	}
	
	public void setDistance(int distance) {
		mDistance = distance;
	}

	public RoadSides getRoadSide() {
		return mRoadSide;
	}

	public void setRoadSide(RoadSides roadSide) {
		mRoadSide = roadSide;
	}

	public boolean isIgnoreDirection() {
		return mIgnoreDirection;
	}

	public void setIgnoreDirection(boolean ignoreDirection) {
		mIgnoreDirection = ignoreDirection;
	}
	
	@Override
	public ILocation deepCopy() {
		// The new point gets the same PathNode and GeoPos references, so those objects are shared
		// with the copy.
		return new RoutePoint(mPathNode, mGeoPos, mDistance, mRoadSide, mIgnoreDirection);
	}

	@Override
	public String toString() {
		 
		// For example, distance 120 with road side LEFT and the flag set gives "[<node> <pos> 120m
		// LEFT ignore direction]".
		return String.format("[%s %s %dm %s%s]", mPathNode.toString(), mGeoPos.toString(), mDistance, mRoadSide.toString(), mIgnoreDirection?" ignore direction":"");
	}
	
	public enum RoadSides { UNKNOWN, LEFT, RIGHT, ANY };
}
