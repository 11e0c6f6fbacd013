/*
 * Decodes a reply with no fields of its own beyond what the base OutMsg reads. The constructor
 * deserializes at once, and the Creator wraps it for buffer-based construction.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgFbfpoisearchResetPoiChangesSuccess extends OutMsg {

    public OutMsgFbfpoisearchResetPoiChangesSuccess(ByteBuffer buffer) {
        super();
        deserialize(buffer);
    }

    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer buffer) {
            return new OutMsgFbfpoisearchResetPoiChangesSuccess(buffer);
        }
    }
}
