/*
 * Adds a height and a distance to a geographic position; on a ByteBuffer they follow the base
 * position as two shorts. A height of -32*1024 marks a point with no known height, which
 * ElevationPointList skips when computing its statistics.
 */
package com.mirator.userapi.common;

import java.nio.ByteBuffer;
import java.util.Locale;

public class ElevationPoint extends GeoPos{
    /** Height above planar surface without correction for roundness of Earth. */
    private float mHeight;
    /** Distance (meters) to the ElevationPoint. */
    private short mDistance;

    public ElevationPoint(GeoPos gPos, float height, short distance) {
        super(gPos.getLongitude(),gPos.getLatitude());
        mHeight = height;
        mDistance = distance;
    }

    /**
     * -32*1024 is -32768, the smallest short, so this mark survives the short cast in serialize
     * unchanged.
     */
    public ElevationPoint(GeoPos gPos) {
        super(gPos.getLongitude(),gPos.getLatitude());
        mHeight = -32*1024;
        mDistance = 0;
    }

    public ElevationPoint(ByteBuffer buf) {
        super(buf);
    }

    @Override
    public void serialize(ByteBuffer buf) {
        super.serialize(buf);
        // The cast drops the fraction, so a height of 12.7 is sent and read back as 12.
        buf.putShort((short)mHeight);
        buf.putShort(mDistance);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 2 + 2;
    }

    @Override
    public void deserialize(ByteBuffer buf) {
        super.deserialize(buf);
        mHeight = buf.getShort();
        mDistance = buf.getShort();
    }

    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public short getDistance() {
        return mDistance;
    }

    public void setDistance(short distance) {
        mDistance = distance;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
            "(%d, %d) ^%.1fm <%dm",
            getLongitude(), getLatitude(), mHeight, mDistance);
    }
}
