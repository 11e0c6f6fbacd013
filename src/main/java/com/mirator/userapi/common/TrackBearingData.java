/*
 * Holds a read-only bearing result for following a track, decoded from a ByteBuffer after the base
 * bearing fields. It has target distance, on-track flag, ETA, wrong-direction flag and an arrow
 * Geometry.
 */
package com.mirator.userapi.common;

import java.nio.ByteBuffer;

public class TrackBearingData extends BearingData {

    private int mTargetDistance;
    private boolean mOnTrack;
    private int mETA;
    private boolean mWrongDirection;
    private Geometry mArrow;

    public TrackBearingData(ByteBuffer buffer) {
        super(buffer);
    }

    @Override
    public int getSerializedSize() {
        // The 16 bytes are four 4-byte ints, and the Geometry adds its own size after them. mArrow
        // must already be decoded, since a null mArrow throws here.
        return super.getSerializedSize() + 16 + mArrow.getSerializedSize();
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        mTargetDistance = buffer.getInt();
        // The flags travel as full ints, and any nonzero value reads as true.
        mOnTrack = buffer.getInt() != 0;
        mETA = buffer.getInt();
        mWrongDirection = buffer.getInt() != 0;
        mArrow = new Geometry(buffer);
    }

    public int getTargetDistance() {
        return mTargetDistance;
    }

    public boolean isOnTrack() {
        return mOnTrack;
    }

    public int getETA() {
        return mETA;
    }

    public boolean isWrongDirection() {
        return mWrongDirection;
    }

    public Geometry getArrow() {
        return mArrow;
    }
}
