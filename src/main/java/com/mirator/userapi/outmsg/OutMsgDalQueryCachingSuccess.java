package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.BufferLimits;

import java.nio.ByteBuffer;

/**
 * Instructs the client the enhanced DAL query caching was successful
 */
public class OutMsgDalQueryCachingSuccess extends OutMsg {
    private int mCachedItemsCount;
    private int mMemoryUsed;
    private final BufferLimits mBufferLimits = new BufferLimits();

    public OutMsgDalQueryCachingSuccess(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
        // The wire order is buffer limits, then cached item count, then memory used. It differs
        // from the field declaration order, and only this read order counts.
        mBufferLimits.deserialize(bb);
        mCachedItemsCount = bb.getInt();
        mMemoryUsed = bb.getInt();
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        // 8 bytes for the two ints, plus whatever BufferLimits reports.
        size += 8;
        size += mBufferLimits.getSerializedSize();
        return size;
    }

    /**
     * Struct describing a range of nvcs string with a min and max value
     */
    public BufferLimits getBufferLimits() {
        return mBufferLimits;
    }

    /**
     * The amount of cached entries
     */
    public int getCachedItemsCount() {
        return mCachedItemsCount;
    }

    /**
     * The amount of memory used to cache the entries
     */
    public int getMemoryUsed() {
        return mMemoryUsed;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgDalQueryCachingSuccess(bb);
        }
    }
}
