/*
 * Success reply holding a chunk of a POI list; RandomAccessListChunk decodes it, using Poi.Creator
 * to build each element and passing a true flag on to that base class.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.RandomAccessListChunk;
import com.mirator.userapi.common.Poi;

import java.nio.ByteBuffer;

public class OutMsgPoisearchAccessPoiListSuccess extends RandomAccessListChunk {
    public OutMsgPoisearchAccessPoiListSuccess(ByteBuffer bb) { super(bb, new Poi.Creator(), true); }
    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer bb) { return new OutMsgPoisearchAccessPoiListSuccess(bb); }
    }
}
