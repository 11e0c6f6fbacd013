/*
 * Extends MotionData with the bearing direction, the distance to a target, the target's position
 * and a target kind. The wire layout is the MotionData part first, then direction, distance, the
 * target GeoPos and the kind. Each method calls the superclass before handling its own fields so
 * the layouts line up.
 */
package com.mirator.userapi.common;

import java.nio.ByteBuffer;

/**
 * @brief Bearing status data.
 */
public class BearingData extends MotionData {

    /** The bearing direction. */
    private int mDirection;
    /** Distance to the target. */
    private int mDistance;
    /** The position to where the bearing information points. */
    private GeoPos mTargetPos;
    /** The kind of the target. */
    private int mTargetKind;

    /**
     * Leaves mTargetPos null, so a target position must be set or deserialized before serialize or
     * getSerializedSize.
     */
    public BearingData() {
        super();
    }
    
    public BearingData(ByteBuffer buffer) {
        super(buffer);
    }
    

    public BearingData(MotionData motion, int direction, int distance,
            GeoPos targetPos, int targetKind) {
        // The motion part is handed to the superclass copy constructor, while targetPos is kept by
        // reference.
        super(motion);
        mDirection = direction;
        mDistance = distance;
        mTargetPos = targetPos;
        mTargetKind = targetKind;
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        // The base fields go first, and deserialize reads them back first too.
        super.serialize(buffer);
        buffer.putInt(mDirection);
        buffer.putInt(mDistance);
        mTargetPos.serialize(buffer);
        buffer.putInt(mTargetKind);
    }


    @Override
    public int getSerializedSize() {
        // Three 4-byte ints (direction, distance, kind) make 12 bytes, plus the base size and the
        // target position's own size.
        return 3 * (32 / 8) + super.getSerializedSize() + mTargetPos.getSerializedSize();
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        mDirection = buffer.getInt();
        mDistance = buffer.getInt();
        // GeoPos reads its own bytes between the two int groups, mirroring the order in serialize.
        mTargetPos = new GeoPos(buffer);
        mTargetKind = buffer.getInt();
    }


    public int getDirection() {
        return mDirection;
    }

    public void setDirection(int mDirection) {
        this.mDirection = mDirection;
    }

    public int getDistance() {
        return mDistance;
    }

    public void setDistance(int mDistance) {
        this.mDistance = mDistance;
    }

    public GeoPos getTargetPos() {
        return mTargetPos;
    }

    public void setTargetPos(GeoPos mTargetPos) {
        this.mTargetPos = mTargetPos;
    }

    public int getTargetKind() {
        return mTargetKind;
    }

    public void setTargetKind(int mTargetKind) {
        this.mTargetKind = mTargetKind;
    }
}
