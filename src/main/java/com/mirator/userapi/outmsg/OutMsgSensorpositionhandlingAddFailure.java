/*
 * Decodes the failure reply to adding a sensor position handling item: after the message header,
 * one 4-byte int selects the item type by its position in SPHItemType.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.SPHItemType;

import java.nio.ByteBuffer;

public class OutMsgSensorpositionhandlingAddFailure extends OutMsg {
    private SPHItemType mType;

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer data) {
            return new OutMsgSensorpositionhandlingAddFailure(data);
        }
    }

    public OutMsgSensorpositionhandlingAddFailure(ByteBuffer data) {
        deserialize(data);
    }

    @Override
    public void deserialize(ByteBuffer data) {
        super.deserialize(data);
        // The int is used as an ordinal, so 0 gives the first declared constant; a value outside 0
        // to values().length - 1 throws ArrayIndexOutOfBoundsException, and reordering the enum
        // changes the mapping.
        mType = SPHItemType.values()[data.getInt()];
    }

    @Override
    public int getSerializedSize() {
        // The 4 matches the single getInt read after the header.
        return super.getSerializedSize() + 4;
    }

    public SPHItemType getType() {
        return mType;
    }
}
