/*
 * Builds the request that configures bearing along a track. The constructor stores eight values,
 * and serialize writes them after the base header as 4-byte ints, followed by the start position's
 * own encoding. getSerializedSize counts the same seven ints (28 bytes) plus the start position's
 * size, so both methods must change together when a field is added or reordered.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.BearingSourceType;
import com.mirator.userapi.common.GeoPos;

import java.nio.ByteBuffer;

public class InMsgTrackbearingConfigure extends InMsg
{
    int mTrackHandle;
    BearingSourceType mBearingSource;
    int mSourceHandle;
    int mCorridorWidth;
    int mDirectionChangeDistance;
    int mArrowLength;
    boolean mUseStartPos;
    /**
     * Sized and written even when mUseStartPos is false, so it must be non-null in every case or
     * both methods throw.
     */
    GeoPos mStartPos;

    public InMsgTrackbearingConfigure(
            int requestId,
            int trackHandle,
            BearingSourceType bearingSource,
            int sourceHandle,
            int corridorWidth,
            int directionChangeDistance,
            int arrowLength,
            boolean useStartPos,
            GeoPos startPos)
    {
        super(InMsgID.TRACKBEARING_CONFIGURE, requestId);
        mTrackHandle = trackHandle;
        mBearingSource = bearingSource;
        mSourceHandle = sourceHandle;
        mCorridorWidth = corridorWidth;
        mDirectionChangeDistance = directionChangeDistance;
        mArrowLength = arrowLength;
        mUseStartPos = useStartPos;
        mStartPos = startPos;
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize()
            + 4 // mTrackHandle
            + 4 // mBearingSource
            + 4 // mSourceHandle
            + 4 // mCorridorWidth
            + 4 // mDirectionChangeDistance
            + 4 // mArrowLength
            + 4 // mUseStartPos
            + mStartPos.getSerializedSize();
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        buffer.putInt(mTrackHandle);
        // The bearing source goes on the wire as its getValue() code, not as its ordinal.
        buffer.putInt(mBearingSource.getValue());
        buffer.putInt(mSourceHandle);
        buffer.putInt(mCorridorWidth);
        buffer.putInt(mDirectionChangeDistance);
        buffer.putInt(mArrowLength);
        buffer.putInt(mUseStartPos ? 1 : 0);
        mStartPos.serialize(buffer);
    }

}
