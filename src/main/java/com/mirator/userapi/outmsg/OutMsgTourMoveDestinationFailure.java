/*
 * Represents a Tour_MoveDestination failure response. It adds one destination handle, read as an
 * int after the OutMsgTourFailureBase fields, to the base failure data.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/** Tour_MoveDestination failed response */
public class OutMsgTourMoveDestinationFailure extends OutMsgTourFailureBase {
	private int mDestinationHandle;
	
	/**
	 * Passes the buffer to the base constructor rather than calling deserialize itself.
	 */
	public OutMsgTourMoveDestinationFailure(ByteBuffer buffer) {
		super(buffer);
	}

	/** Gets destination handle this message is for */
    public int getDestinationHandle() {
    	return mDestinationHandle;
	}
	
	@Override
	public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        mDestinationHandle = buffer.getInt();
	}	

    @Override
    public int getSerializedSize() {
        // One int field adds four bytes to the base size.
        return super.getSerializedSize() + 1*4;
    }

    public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourMoveDestinationFailure(buffer);
		}
	}
}
