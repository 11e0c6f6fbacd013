package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

/** A geographical position. */
public class GeoPos extends AbstractInOutMsgStruct implements ILocation {
	private int mLongitude;
	private int mLatitude;

	public GeoPos() {}
	/**
	 * The constructor.
	 * @param other The object.
	 */
	public GeoPos(GeoPos other) {
		mLongitude = other.mLongitude;
		mLatitude = other.mLatitude;
	}

	public GeoPos(ByteBuffer bb) {
		super(bb);
	}
	/**
	 * The constructor.
	 * @param longitude The longitude [Mercator-K].
	 * @param latitude The latitude [Mercator-K].
	 */
	public GeoPos(int longitude, int latitude) {
		mLongitude = longitude;
		mLatitude = latitude;
	}

	@Override
	public void serialize(ByteBuffer bb) {
		// Longitude is written first, then latitude, 4 bytes each in the buffer's byte order.
		// deserialize must read them in the same order, and getSerializedSize must stay 8.
		bb.putInt(mLongitude);
		bb.putInt(mLatitude);
	}

	@Override
	public void deserialize(ByteBuffer bb) {
		mLongitude = bb.getInt();
		mLatitude = bb.getInt();
	}

	/**
	 * Changes this position in place. The int sums wrap on overflow.
	 */
	public void add(int dx, int dy) {
		mLongitude += dx;
		mLatitude += dy;
	}
	
	/** @return The longitude in Mercator-K. */
	public int getLongitude() { return mLongitude; }
	/**
	 * Set the longitude.
	 * @param longitude The longitude [Mercator-K].
	 */
	public void setLongitude(int longitude) { mLongitude = longitude; }

	/** @return The latitude in Mercator-K. */
	public int getLatitude() { return mLatitude; }
	/**
	 * Set the latitude.
	 * @param latitude The latitude [Mercator-K].
	 */
	public void setLatitude(int latitude) { mLatitude = latitude; }

	@Override
	public GeoPos getGeoPos() { return this; }
	
	@Override
	public GeoPos deepCopy() {
		return new GeoPos(mLongitude, mLatitude);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mLatitude;
		result = prime * result + mLongitude;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a plain GeoPos.
		if (getClass() != obj.getClass())
			return false;
		GeoPos other = (GeoPos) obj;
		if (mLatitude != other.mLatitude)
			return false;
		if (mLongitude != other.mLongitude)
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return "(" + Integer.toString(mLongitude) + ", " + Integer.toString(mLatitude) + ")";
	}
	
	/**
	 * (0, 0) stands for an unset position.
	 */
	public boolean isValid() {
		return (mLongitude != 0) || (mLatitude != 0);
	}

	@Override
	public int getSerializedSize() {
		return 8;
	}
}
