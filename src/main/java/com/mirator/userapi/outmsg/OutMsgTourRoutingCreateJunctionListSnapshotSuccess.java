/*
 * Represents the success response for creating a junction list snapshot. After the common OutMsg
 * part come three ints, read in this order: the destination handle, the list handle and the list
 * size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourRoutingCreateJunctionListSnapshotSuccess extends OutMsg {
    public OutMsgTourRoutingCreateJunctionListSnapshotSuccess(ByteBuffer buffer) {
        deserialize(buffer);
    }

    public int getDestinationHandle() { return mDestinationHandle; }
    public int getListHandle() { return mListHandle; }
    public int getListSize() { return mListSize; }
    
	@Override
	public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
		mDestinationHandle = buffer.getInt();
		mListHandle = buffer.getInt();
		// These three positional reads must stay in this order to match the message layout.
		mListSize = buffer.getInt();
	}	

    @Override
    public int getSerializedSize() {
        // Three four-byte ints make 12 bytes beyond the base size.
        return super.getSerializedSize() + 3*4;
    }

    private int mDestinationHandle;
    private int mListHandle;
    private int mListSize;
    public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourRoutingCreateJunctionListSnapshotSuccess(buffer);
		}			
	}    
}
