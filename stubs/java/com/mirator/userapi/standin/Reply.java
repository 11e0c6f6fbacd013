/*
 * Stand-in for the navigation engine (native libUserAPI): builds one reply in the raw OutMsg
 * layout that OutMsg and its subclasses read (id ordinal, handle, payload length, payload;
 * little-endian).
 */
package com.mirator.userapi.standin;

import com.mirator.userapi.IInMsgStruct;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class Reply {
    private ByteBuffer mBuf = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);

    public Reply(OutMsgID id, int handle) {
        putInt(id.ordinal()).putInt(handle).putInt(0);
    }

    public Reply putInt(int value) {
        room(4).putInt(value);
        return this;
    }

    public Reply putBool(boolean value) {
        return putInt(value ? 1 : 0);
    }

    /** A count followed by the values. */
    public Reply putInts(int... values) {
        putInt(values.length);
        for (int v : values) {
            putInt(v);
        }
        return this;
    }

    public Reply putString(String s) {
        SDKString.serializeString(s, room(SDKString.getSerializedSize(s)));
        return this;
    }

    /** Any userapi struct that serializes itself (GeoPos, AABoundingBox, GPSData, ...). */
    public Reply put(IInMsgStruct struct) {
        struct.serialize(room(struct.getSerializedSize()));
        return this;
    }

    byte[] bytes() {
        byte[] out = Arrays.copyOf(mBuf.array(), mBuf.position());
        ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).putInt(8, out.length - 12);
        return out;
    }

    private ByteBuffer room(int size) {
        if (mBuf.remaining() < size) {
            ByteBuffer bigger = ByteBuffer.allocate((mBuf.capacity() + size) * 2).order(ByteOrder.LITTLE_ENDIAN);
            mBuf.flip();
            bigger.put(mBuf);
            mBuf = bigger;
        }
        return mBuf;
    }
}
