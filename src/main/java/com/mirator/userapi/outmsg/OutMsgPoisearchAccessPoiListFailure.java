/*
 * Failure reply for accessing a POI list; all decoding is inherited from
 * RandomAccessListAccessFailure, and the nested Creator builds it from a ByteBuffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgPoisearchAccessPoiListFailure extends RandomAccessListAccessFailure {
    public OutMsgPoisearchAccessPoiListFailure(ByteBuffer bb) { super(bb); }
    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer bb) { return new OutMsgPoisearchAccessPoiListFailure(bb); }
    }
}
