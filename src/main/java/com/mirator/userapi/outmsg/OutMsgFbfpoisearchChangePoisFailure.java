/*
 * Represents the failure reply for changing Pois. It overrides neither deserialize nor
 * getSerializedSize, so the constructor decodes only what OutMsg itself reads.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Instructs the client the message to change Pois was failed
 */
public class OutMsgFbfpoisearchChangePoisFailure extends OutMsg {

    public OutMsgFbfpoisearchChangePoisFailure(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgFbfpoisearchChangePoisFailure(bb);
        }
    }
}
