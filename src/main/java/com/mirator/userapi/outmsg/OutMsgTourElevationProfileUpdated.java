/*
 * Decodes a notification carrying updated elevation profile data. deserialize reads the base
 * header, then hands the rest of the buffer to a new ElevationProfileUpdate, which the getter
 * exposes.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.ElevationProfileUpdate;

import java.nio.ByteBuffer;

/**
 * @brief Notification about updated elevation profile data
 */
public class OutMsgTourElevationProfileUpdated extends OutMsg {

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer aData) {
            return new OutMsgTourElevationProfileUpdated(aData);
        }
    }

    private ElevationProfileUpdate mElevationProfileUpdate;

    public OutMsgTourElevationProfileUpdated(ByteBuffer aData) {
        deserialize(aData);
    }

    @Override
    public void deserialize(ByteBuffer aData) {
        super.deserialize(aData);
        mElevationProfileUpdate = new ElevationProfileUpdate(aData);
    }

    @Override
    public int getSerializedSize() {
        // Adds two 4-byte values to the point list's own size. It dereferences
        // mElevationProfileUpdate, so it only works after deserialize has run.
        return super.getSerializedSize() + 2 * 4 + mElevationProfileUpdate.getElevationPointList().getSerializedSize();
    }

    public ElevationProfileUpdate getElevationProfileUpdate() {
        return mElevationProfileUpdate;
    }
}
