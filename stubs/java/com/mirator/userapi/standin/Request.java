/*
 * Stand-in for the navigation engine (native libUserAPI): one request as the engine receives it
 * through SDKComm.sdkSendMessage, i.e. a serialized InMsg (id ordinal, handle, payload size,
 * payload; little-endian).
 */
package com.mirator.userapi.standin;

import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class Request {
    private static final int HEADER = 12;

    private final byte[] mBytes;
    private final int mRawId;
    private final int mHandle;

    private Request(byte[] bytes, int rawId, int handle) {
        mBytes = bytes;
        mRawId = rawId;
        mHandle = handle;
    }

    /** @return the request, or null if the bytes are no well-formed InMsg */
    static Request parse(byte[] raw) {
        if (raw == null || raw.length < HEADER) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
        if (b.getInt(8) != raw.length - HEADER) {
            return null;
        }
        return new Request(Arrays.copyOf(raw, raw.length), b.getInt(0), b.getInt(4));
    }

    /** @return the message id, or null for a raw id the enum does not know */
    public InMsgID getMsgId() {
        return mRawId >= 0 && mRawId < InMsgID.values().length ? InMsgID.values()[mRawId] : null;
    }

    public int getRawId() {
        return mRawId;
    }

    public int getHandle() {
        return mHandle;
    }

    public byte[] getBytes() {
        return Arrays.copyOf(mBytes, mBytes.length);
    }

    /**
     * A little-endian reader positioned at the start of the payload. It wraps the whole message
     * array, as SDKString.deserializeString expects.
     */
    public ByteBuffer payload() {
        ByteBuffer b = ByteBuffer.wrap(getBytes()).order(ByteOrder.LITTLE_ENDIAN);
        b.position(HEADER);
        return b;
    }

    @Override
    public String toString() {
        return getMsgId() + "(" + mRawId + ") handle " + mHandle;
    }
}
