/*
 * Decodes a success reply for a POI search whose only payload is a PoiStatistics object following
 * the OutMsg header.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.PoiStatistics;

import java.nio.ByteBuffer;

public class OutMsgPoisearchSearchPoisSuccess extends OutMsg {

    private final PoiStatistics mStatistics = new PoiStatistics();

    public OutMsgPoisearchSearchPoisSuccess(ByteBuffer bb) {
        deserialize(bb);
    }

    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer bb) { return new OutMsgPoisearchSearchPoisSuccess(bb); }
    }

    public void deserialize(ByteBuffer bb) {

        super.deserialize(bb);
        // The statistics object is created once with the message and filled in place, so
        // getStatistics returns that same instance, not a fresh one.
        mStatistics.deserialize(bb);
    }

    public int getSerializedSize() {
        return super.getSerializedSize()
                + mStatistics.getSerializedSize();
    }

    public PoiStatistics getStatistics() {
        return mStatistics;
    }
}
