package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * After the common header the payload is four ints, which gives the fixed 16 bytes counted in
 * getSerializedSize.
 */
public class OutMsgRoutingCreateManeuverListSnapshotSuccess extends OutMsg {

    private int mEntireRouteLength;
    private int mEntireRouteDuration;
    private int mTotalManeuverCount;
    private int mListHandle;

    public OutMsgRoutingCreateManeuverListSnapshotSuccess(ByteBuffer p_buffer) {
        deserialize(p_buffer);
    }

    @Override
    public void deserialize(ByteBuffer p_buffer) {
        super.deserialize(p_buffer);

        // The wire order is handle, length, duration, count, which differs from the field
        // declaration order. Keep this order when editing, since reordering silently swaps values.
        mListHandle = p_buffer.getInt();
        mEntireRouteLength = p_buffer.getInt();
        mEntireRouteDuration = p_buffer.getInt();
        mTotalManeuverCount = p_buffer.getInt();
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 16; // Add 16 bytes for 4 int fields.
    }

    /**
     * The handle created for this maneuver list.
     */
    public int getListHandle() {
        return mListHandle;
    }

    /**
     * Length of entire route, from start to destination.
     */
    public int getEntireRouteLength() {
        return mEntireRouteLength;
    }

    /**
     * Total duration for route, from start to destination.
     */
    public int getEntireRouteDuration() {
        return mEntireRouteDuration;
    }

    /**
     * Total number of maneuvers in the route.
     */
    public int getTotalManeuverCount() {
        return mTotalManeuverCount;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer p_buffer) {
            return new OutMsgRoutingCreateManeuverListSnapshotSuccess(p_buffer);
        }
    }
}
