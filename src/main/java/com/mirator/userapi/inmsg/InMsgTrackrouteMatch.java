/*
 * Builds a map-matching request for a track. The constructor stores the parameters, and serialize
 * writes them after the base header in a fixed order, with the route calculation options embedded
 * among the ints. getSerializedSize mirrors that layout as seven 4-byte ints (28 bytes) plus the
 * options' own size, so reordering or adding a field means changing both methods in step.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.RouteCalcOptions;

import java.nio.ByteBuffer;

/** Calculate map matched track route.
 */
public class InMsgTrackrouteMatch extends InMsg
{
    int mTrackHandle;
    int mMatchRadius;
    int mInitialSearchRadius;
    /**
     * Required: it is sized and written unconditionally, so null fails in both methods.
     */
    RouteCalcOptions mRouteCalcOptions;
    int mTLHandling;
    boolean mReverseTrack;
    int mStartIndex;
    int mMaxDistanceLimit;

    public InMsgTrackrouteMatch(int requestId,
                                int trackHandle,
                                int matchRadius,
                                int initialSearchRadius,
                                RouteCalcOptions routeCalcOptions,
                                int tlHandling,
                                boolean reverseTrack,
                                int startIndex,
                                int maxDistanceLimit)
    {
        super(InMsgID.TRACKROUTE_MATCH, requestId);
        mTrackHandle = trackHandle;
        mMatchRadius = matchRadius;
        mInitialSearchRadius = initialSearchRadius;
        mRouteCalcOptions = routeCalcOptions;
        mTLHandling = tlHandling;
        mReverseTrack = reverseTrack;
        mStartIndex = startIndex;
        mMaxDistanceLimit = maxDistanceLimit;
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize()
                + 4 // mTrackHandle
                + 4 // mMatchRadius
                + 4 // mInitialSearchRadius
                + mRouteCalcOptions.getSerializedSize()
                + 4 // mTLHandling
                + 4 // mReverseTrack
                + 4 // mStartIndex
                + 4; // mMaxDistanceLimit
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        buffer.putInt(mTrackHandle);
        buffer.putInt(mMatchRadius);
        buffer.putInt(mInitialSearchRadius);
        // Written in the middle of the int fields, after mInitialSearchRadius and before
        // mTLHandling, at the same position getSerializedSize counts it.
        mRouteCalcOptions.serialize(buffer);
        buffer.putInt(mTLHandling);
        // Encoded as 1 for true and 0 for false.
        buffer.putInt(mReverseTrack ? 1 : 0);
        buffer.putInt(mStartIndex);
        buffer.putInt(mMaxDistanceLimit);
    }
}
