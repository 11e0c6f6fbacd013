/*
 * Holds four settings for bearing along a track, encoded as exactly four 4-byte ints: the reverse
 * flag as 1 or 0, then corridor width, direction-change distance and arrow length. serialize and
 * deserialize walk the fields in the same order, and getSerializedSize reports the matching 16
 * bytes. compareTo returns 0 only when all four fields match and -1 otherwise, so callers can use
 * it only as an equality test.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

public class TrackBearingOptions extends AbstractInOutMsgStruct 
                                 implements Comparable<TrackBearingOptions> {
    boolean mReverseTrack;
    int mCorridorWidth;
    int mDirectionChangeDistance;
    int mArrowLength;
    
    public TrackBearingOptions(boolean reverseTrack, int corridorWidth,
                               int directionChangeDistance, int arrowLength) {
        mReverseTrack = reverseTrack;
        mCorridorWidth = corridorWidth;
        mDirectionChangeDistance = directionChangeDistance;
        mArrowLength = arrowLength;
    }
    
    public TrackBearingOptions() {
    }

    public TrackBearingOptions(ByteBuffer buffer) {
        super(buffer);
    }

    public boolean isReverseTrack() {
        return mReverseTrack;
    }

    public int getCorridorWidth() {
        return mCorridorWidth;
    }

    public int getDirectionChangeDistance() {
        return mDirectionChangeDistance;
    }

    public int getArrowLength() {
        return mArrowLength;
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        // true is written as 1 and false as 0; deserialize accepts any nonzero value as true.
        buffer.putInt(mReverseTrack ? 1 : 0);
        buffer.putInt(mCorridorWidth);
        buffer.putInt(mDirectionChangeDistance);
        buffer.putInt(mArrowLength);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        // Reads in the same order serialize writes; reordering either method alone would shift
        // every field.
        mReverseTrack = buffer.getInt() != 0;
        mCorridorWidth = buffer.getInt();
        mDirectionChangeDistance = buffer.getInt();
        mArrowLength = buffer.getInt();
    }

    @Override
    public int compareTo(TrackBearingOptions other) {
        // A difference in any one field gives -1, whichever object has the larger value.
        if (mReverseTrack != other.isReverseTrack() ||
            mCorridorWidth != other.getCorridorWidth() ||
            mDirectionChangeDistance != other.getDirectionChangeDistance() ||
            mArrowLength != other.getArrowLength() )
                return -1;
        return 0;
    }

    @Override
    public int getSerializedSize() {
        // Four 4-byte ints; this must change together with serialize if a field is added.
        return 16;
    }
}
