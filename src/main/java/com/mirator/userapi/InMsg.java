/*
 * Message sent to native code. It serialises as three ints: the id's ordinal, the handle and the
 * payload size.
 */
package com.mirator.userapi;

import java.io.IOException;
import java.nio.ByteBuffer;

public class InMsg implements IInMsgStruct {
    public final static int INVALID_SESSION_HANDLE_VALUE = -1;

    private final InMsgID mMsgId;
    private final int mHandle;

    public InMsg(InMsgID msgId) {
        // Uses 0 as the handle, not INVALID_SESSION_HANDLE_VALUE.
        this(msgId, 0);
    }

    /**
     * @param msgId  - msg ID.
     * @param handle A uniq ID, distinguishes between different instances.
     * */
    public InMsg(InMsgID msgId, int handle) {
        mMsgId = msgId;
        mHandle = handle;
    }

    // convert to c++ representation
    CInMsg toCInMsg() {
        try {
            return new CInMsg(this);
        }
        catch (IOException e) {
            // should never come here
            return null;
        }
    }

    public InMsgID getMsgId() {
        return mMsgId;
    }

    public int getHandle() {
        return mHandle;
    }

    /**
     * Writes a length prefix followed by the elements, so {7, 9} takes three ints, that is 12
     * bytes.
     */
    public static void writeIntArray(int ary[], ByteBuffer byteBuffer) {
        byteBuffer.putInt(ary.length);
        for (int i : ary) {
            byteBuffer.putInt(i);
        }
    }
    @Override
    public void serialize(ByteBuffer byteBuffer) {
        // CInMsg.getMsgId reads this ordinal back, so reordering InMsgID changes which id the
        // other side sees.
        byteBuffer.putInt(mMsgId.ordinal());
        byteBuffer.putInt(mHandle);
        // The three header ints take 12 bytes. This field is therefore 0 for a plain InMsg and
        // equals the payload length when getSerializedSize is larger.
        byteBuffer.putInt(getSerializedSize() - Integer.SIZE/Byte.SIZE*3); // Total - (num_of_sizes * sizeof_int)
    }

    @Override
    public int getSerializedSize() {
        return Integer.SIZE / Byte.SIZE * 3;
    }
}
