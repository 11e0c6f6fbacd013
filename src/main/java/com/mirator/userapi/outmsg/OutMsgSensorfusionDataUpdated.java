/*
 * Decodes the notice that sensor fusion data changed: the Creator builds it from a buffer, the
 * constructor calls deserialize, which reads the message header and then the sensor fusion block,
 * returned by getSensorfusionData.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.SensorfusionData;

import java.nio.ByteBuffer;

public class OutMsgSensorfusionDataUpdated extends OutMsg {
    /**
     * Allocated at declaration so deserialize, run from the constructor, fills this object in
     * place.
     */
    private final SensorfusionData mSensorfusionData = new SensorfusionData();

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer data) {
            return new OutMsgSensorfusionDataUpdated(data);
        }
    }

    public OutMsgSensorfusionDataUpdated(ByteBuffer data) {
        deserialize(data);
    }

    @Override
    public void deserialize(ByteBuffer data) {
        super.deserialize(data);
        mSensorfusionData.deserialize(data);
    }

    /**
     * The size is the header plus the size the sensor fusion block reports for itself.
     */
    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + mSensorfusionData.getSerializedSize();
    }

    public SensorfusionData getSensorfusionData() { return mSensorfusionData; }
}
