/*
 * Decodes an elevation profile reply. After the base OutMsg fields the buffer holds an int count
 * and then that many ElevationPoint entries, each built from the buffer in turn, and the size is
 * recomputed from the current list.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.ElevationPoint;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Instructs the client the message to create a elevation list was successful
 */
public class OutMsgDtmGenerateElevationprofileSuccess extends OutMsg {
    private final ArrayList<ElevationPoint> mElevationPoints = new ArrayList<>();

    public OutMsgDtmGenerateElevationprofileSuccess(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
        int size = bb.getInt();
        // Clearing first means a second deserialize call replaces the points instead of appending
        // to them.
        mElevationPoints.clear();
        // Preallocation is capped by the bytes left: a count of 3 with 60 bytes remaining reserves
        // 3 slots, while a count of 1,000,000 with 60 bytes remaining reserves only 60. A zero or
        // negative count reserves nothing, and the loop below then runs zero times.
        mElevationPoints.ensureCapacity(Math.min(size, bb.remaining()));
        for(int i = 0; i < size; i++) {
            mElevationPoints.add(new ElevationPoint(bb));
        }
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += 4;
        for(ElevationPoint item : mElevationPoints) {
            // Adds each point's own size on top of the 4 bytes for the count, so the result
            // follows the list as it is now.
            size += item.getSerializedSize();
        }
        return size;
    }

    /**
     * List containing the elevation points requested
     */
    public ArrayList<ElevationPoint> getElevationPoints() {
        return mElevationPoints;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgDtmGenerateElevationprofileSuccess(bb);
        }
    }
}
