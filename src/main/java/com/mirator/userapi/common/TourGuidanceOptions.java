/*
 * Adds a reach-destination radius, as a distance and a time, to the base guidance options. It
 * carries both in a binary ByteBuffer layout, placed after the base fields. serialize writes the
 * base fields first and then the two ints, and deserialize reads them back in the same order.
 * getSerializedSize grows by the same 8 bytes. compareTo returns -1 as soon as either radius
 * differs and otherwise defers to the base comparison, so it tests for equality rather than giving
 * an order.
 */
package com.mirator.userapi.common;

import java.nio.ByteBuffer;

public class TourGuidanceOptions extends GuidanceOptions 
                                 implements Comparable<TourGuidanceOptions> {
    
    /**
     * Both radii stay 0 when the no-argument constructor is used, because int fields default to
     * zero.
     */
    int mReachDestinationRadiusDistance;
    int mReachDestinationRadiusTime;
    
    public TourGuidanceOptions(KindOfDestination kod,
                               int minWarningTime, 
                               int minWarningDistance,
                               int repeatWarningTime,
                               int repeatWarningDistance,
                               boolean confirmWarnings,
                               int reachDestinationRadiusDistance,
                               int reachDestinationRadiusTime) {
        super(kod,
              minWarningTime, 
              minWarningDistance,
              repeatWarningTime,
              repeatWarningDistance,
              confirmWarnings);
        mReachDestinationRadiusDistance = reachDestinationRadiusDistance;
        mReachDestinationRadiusTime = reachDestinationRadiusTime;
    }

    public TourGuidanceOptions() {
        
    }

    /**
     * Hands the buffer to the base buffer constructor.
     */
    public TourGuidanceOptions(ByteBuffer buffer) {
        super(buffer);
    }

    public int getReachDestinationRadiusDistance() {
        return mReachDestinationRadiusDistance;
    }

    public int getReachDestinationRadiusTime() {
        return mReachDestinationRadiusTime;
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        // The order here is the wire layout: base fields, then distance, then time. deserialize
        // must read in exactly this order, or the two values swap.
        super.serialize(buffer);
        buffer.putInt(mReachDestinationRadiusDistance);
        buffer.putInt(mReachDestinationRadiusTime);
    }

    @Override
    public int getSerializedSize() {
        // The 8 extra bytes are the two 4-byte ints written after the base fields.
        return super.getSerializedSize() + 8;
    }
    
    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        mReachDestinationRadiusDistance = buffer.getInt();
        mReachDestinationRadiusTime = buffer.getInt();
    }

    @Override
    public int compareTo(TourGuidanceOptions other) {
        // Both radii must match before the base fields are compared; any mismatch gives -1
        // whichever side is larger.
        if (mReachDestinationRadiusDistance != other.getReachDestinationRadiusDistance() ||
            mReachDestinationRadiusTime != other.getReachDestinationRadiusTime() )
                return -1;
        return super.compareTo(other);
    }
}
