/*
 * Decodes the success reply to a route bounding-box request: the Creator builds it from a buffer,
 * the constructor runs deserialize, which reads the message header and then the box, and
 * getBoundingBox returns that box.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.AABoundingBox;

import java.nio.ByteBuffer;

public class OutMsgRoutingGetRouteBoundingBoxSuccess extends OutMsg {
    /**
     * Allocated at declaration so it already exists when the constructor calls deserialize, which
     * fills this same object in place.
     */
    private final AABoundingBox mBoundingBox = new AABoundingBox();

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer data) {
            return new OutMsgRoutingGetRouteBoundingBoxSuccess(data);
        }
    }

    public OutMsgRoutingGetRouteBoundingBoxSuccess(ByteBuffer data) {
        deserialize(data);
    }

    @Override
    public void deserialize(ByteBuffer data) {
        super.deserialize(data);
        mBoundingBox.deserialize(data);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + mBoundingBox.getSerializedSize();
    }

    public AABoundingBox getBoundingBox() {
        return mBoundingBox;
    }
}
