/*
 * Wraps the failure reply of a reverse-geocoder search: the constructor runs the inherited
 * deserialize, and the class adds no fields or size of its own.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgReversegeocoderSearchFailure extends OutMsg {
    public OutMsgReversegeocoderSearchFailure(ByteBuffer p_buffer)
    {
        deserialize(p_buffer);
    }

    // No additional data sent. All error data is already included.

    public static class Creator implements IOutMsgCreator
    {
        @Override
        public OutMsg create(ByteBuffer p_buffer) {
            // Lets code that holds only an IOutMsgCreator build this message from a buffer.
            return new OutMsgReversegeocoderSearchFailure(p_buffer);
        }
    }
}
