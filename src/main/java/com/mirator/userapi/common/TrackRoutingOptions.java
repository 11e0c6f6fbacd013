/*
 * Holds settings for routing along a track: the reverse flag, match radius, initial search radius
 * and how a lost track is handled. They are encoded as four 4-byte ints, with the handling mode
 * sent as its enum ordinal. serialize and deserialize use one fixed field order, and
 * getSerializedSize reports 16 bytes. compareTo returns 0 only when all four fields match and -1
 * otherwise, which makes it an equality check.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

public class TrackRoutingOptions extends AbstractInOutMsgStruct 
                                 implements Comparable<TrackRoutingOptions> {
    boolean mReverseTrack;
    int mMatchRadius;
    int mInitialSearchRadius;
    TLHandling mTrackLostHandling;
    
    public TrackRoutingOptions(boolean reverseTrack, int matchRadius,
                               int initialSearchRadius, 
                               TLHandling trackLostHandling) {
        mReverseTrack = reverseTrack;
        mMatchRadius = matchRadius;
        mInitialSearchRadius = initialSearchRadius;
        mTrackLostHandling = trackLostHandling;
    }
    
    public TrackRoutingOptions() {
        
    }

    public TrackRoutingOptions(ByteBuffer buffer) {
        super(buffer);
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        buffer.putInt(mReverseTrack ? 1 : 0);
        buffer.putInt(mMatchRadius);
        buffer.putInt(mInitialSearchRadius);
        // The wire value is the constant's position in TLHandling, so reordering that enum changes
        // the encoding. A null mode, as left by the no-argument constructor, throws here.
        buffer.putInt(mTrackLostHandling.ordinal());
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        mReverseTrack = buffer.getInt() != 0;
        mMatchRadius = buffer.getInt();
        mInitialSearchRadius = buffer.getInt();
        // The int indexes values() directly: a value below 0 or at least the number of constants
        // throws ArrayIndexOutOfBoundsException.
        mTrackLostHandling = TLHandling.values()[buffer.getInt()];
    }

    public boolean isReverseTrack() {
        return mReverseTrack;
    }

    public int getMatchRadius() {
        return mMatchRadius;
    }

    public int getInitialSearchRadius() {
        return mInitialSearchRadius;
    }

    public TLHandling getTrackLostHandling() {
        return mTrackLostHandling;
    }

    @Override
    public int compareTo(TrackRoutingOptions other) {
        // The enum is compared by reference, which works because each constant exists once.
        if (mReverseTrack != other.isReverseTrack() ||
            mMatchRadius != other.getMatchRadius() ||
            mInitialSearchRadius != other.getInitialSearchRadius() ||
            mTrackLostHandling != other.getTrackLostHandling() )
                return -1;
        return 0;
    }

    @Override
    public int getSerializedSize() {
        // Four 4-byte ints, with the enum counted as one int ordinal.
        return 16;
    }
}
