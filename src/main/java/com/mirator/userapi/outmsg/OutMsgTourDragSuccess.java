/*
 * Decodes the success reply of dragging a route between two tour destinations. It reads the two
 * handles, both route end points, the length, the duration, the bounding box, a follow-up flag and
 * a travel handle from one buffer. The constructor runs deserialize once, which fills the
 * preallocated point and box objects in place. getSerializedSize sums the same fields in the same
 * order.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.RoutePoint;

import java.nio.ByteBuffer;

/**
 * Success message of dragging a route between two tour destinations, delivering
 * the new route's start, destination, length, duration and bounding box.
 */
public class OutMsgTourDragSuccess extends OutMsg {
    public static class Creator implements IOutMsgCreator {

        @Override
        public OutMsg create(ByteBuffer aData) {
            return new OutMsgTourDragSuccess(aData);
        }
    }

    private int mDestinationHandle1;
    private int mDestinationHandle2;
    /**
     * The point and box objects are created once and filled by deserialize, so each getter returns
     * the same instance every time.
     */
    private final RoutePoint mStartPoint = new RoutePoint();
    private final RoutePoint mDestinationPoint = new RoutePoint();
    private int mLength;
    private int mDuration;
    private final AABoundingBox mBoundingBox = new AABoundingBox();
    private boolean mSecondMsgComingUp;
    private int mTravelHandle;

    public OutMsgTourDragSuccess(ByteBuffer aData) {
        deserialize(aData);
    }

    public int getDestinationHandle1() {
        return mDestinationHandle1;
    }

    public int getDestinationHandle2() {
        return mDestinationHandle2;
    }

    public RoutePoint getStartPoint() {
        return mStartPoint;
    }

    public RoutePoint getDestinationPoint() {
        return mDestinationPoint;
    }

    public int getLength() {
        return mLength;
    }

    public int getDuration() {
        return mDuration;
    }

    public AABoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    public boolean isSecondMsgComingUp() {
        return mSecondMsgComingUp;
    }

    public int getTravelHandle() {
        return mTravelHandle;
    }

    @Override
    public void deserialize(ByteBuffer aData) {
        // Fields must be read in exactly this order, because each getInt or nested deserialize
        // advances the buffer position; swapping two reads would shift every later value.
        super.deserialize(aData);
        mDestinationHandle1 = aData.getInt();
        mDestinationHandle2 = aData.getInt();
        mStartPoint.deserialize(aData);
        mDestinationPoint.deserialize(aData);
        mLength = aData.getInt();
        mDuration = aData.getInt();
        mBoundingBox.deserialize(aData);
        // Any nonzero int counts as true, so both 1 and -1 set the follow-up flag.
        mSecondMsgComingUp = (aData.getInt() != 0);
        mTravelHandle =  aData.getInt();
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize()
                + 4 + 4
                + mStartPoint.getSerializedSize()
                + mDestinationPoint.getSerializedSize()
                + 4 + 4
                + mBoundingBox.getSerializedSize()
                + 4
                + 4;
    }

}
