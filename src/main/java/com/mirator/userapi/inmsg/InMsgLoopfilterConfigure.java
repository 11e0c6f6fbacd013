/*
 * Builds the request that configures the loop filter with a data count, a distance and a maximum
 * distance. The three values are written as 4-byte ints in that order after the header, for a
 * fixed 12-byte payload that matches getSerializedSize.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgLoopfilterConfigure  extends InMsg{
    int mDataCnt;
    int mDistance;
    int mMaxDistance;

    public InMsgLoopfilterConfigure(int requestID, int dataCnt, int distance, int maxDistance) {
        super(InMsgID.LOOPFILTER_CONFIGURE, requestID);
        mDataCnt     = dataCnt;
        mDistance    = distance;
        mMaxDistance = maxDistance;
    }

    @Override
    public void serialize(ByteBuffer buf) {
        super.serialize(buf);
        buf.putInt(mDataCnt);
        buf.putInt(mDistance);
        buf.putInt(mMaxDistance);
    };

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 4 * 3; /* 3 INT */
    };
}
