package com.mirator.userapi.common;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Enhanced geopos which also includes a heart rate value along with the distance to the previous point.
 */
public class HeartRatePoint extends GeoPos {
    /**
     * Short.MIN_VALUE (-32768) marks a point without a heart rate. The list statistics skip such
     * points.
     */
    private short mHeartRate;
    private short mDistance;

    // Constructor copies the stored position and adds the additional data
    public HeartRatePoint(GeoPos position, short heartRate, short distance) {
    	super(position.getLongitude(), position.getLatitude());
        mHeartRate = heartRate;
        mDistance = distance;
    }

    public HeartRatePoint(GeoPos other) {
        super(other.getLongitude(), other.getLatitude());
        // A copied position starts with no heart rate (-32768) and zero distance to the previous
        // point.
        this.mHeartRate = -32768;
        this.mDistance = 0;
    }

    /**
     * Creates a structure from the given buffer.
     *
     * @param buffer Message content buffer containing a {@link HeartRatePoint} object.
     */
    public HeartRatePoint(ByteBuffer buffer) {
        super(buffer);
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        // Wire layout is the GeoPos fields, then heart rate, then distance. deserialize must read
        // them in this same order.
        super.serialize(buffer);
        buffer.putShort(mHeartRate);
        buffer.putShort(mDistance);
    }

    @Override
    public int getSerializedSize() {
        // Adds two 2-byte shorts: heart rate and distance.
        return super.getSerializedSize() + 2 + 2;
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        mHeartRate = buffer.getShort();
        mDistance = buffer.getShort();
    }
    
    public short getHeartRate() {
		return mHeartRate;
	}

	public void setHeartRate(short mHeartRate) {
		this.mHeartRate = mHeartRate;
	}

	public short getDistance() {
		return mDistance;
	}

	public void setDistance(short mDistance) {
		this.mDistance = mDistance;
	}

    @Override
	public String toString() {
        return String.format(Locale.getDefault(), "(%d, %d) ^%dm <%dm",
                getLongitude(), getLatitude(), mHeartRate, mDistance);
    }
}
