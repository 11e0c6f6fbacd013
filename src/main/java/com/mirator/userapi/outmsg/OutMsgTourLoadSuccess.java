/*
 * Represents a Tour_Load success response whose wire form is only the common OutMsg part. The
 * constructor reads that part at once, and Creator builds instances from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/** Tour_Load success response */
class OutMsgTourLoadSuccess extends OutMsg {
    public OutMsgTourLoadSuccess(ByteBuffer buffer) {
        deserialize(buffer);
    }

	@Override
	public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
    }	

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize();
    }

    public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourLoadSuccess(buffer);
		}			
	}
}
