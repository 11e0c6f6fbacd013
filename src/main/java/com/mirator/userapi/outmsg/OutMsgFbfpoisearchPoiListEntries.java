/*
 * Decodes one chunk of a list of PSPoi elements. The chunk handling is left to
 * RandomAccessListChunk, which gets the buffer, a PSPoi creator and a false flag. The Creator
 * builds the chunk from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.RandomAccessListChunk;
import com.mirator.userapi.common.PSPoi;

import java.nio.ByteBuffer;

public class OutMsgFbfpoisearchPoiListEntries extends RandomAccessListChunk{

    public OutMsgFbfpoisearchPoiListEntries(ByteBuffer buffer) {
        super(buffer, new PSPoi.Creator(), false);
    }

    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer buffer) {
            return new OutMsgFbfpoisearchPoiListEntries(buffer);
        }
    }
}
