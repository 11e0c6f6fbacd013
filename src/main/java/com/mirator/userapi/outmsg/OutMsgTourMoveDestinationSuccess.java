/*
 * Represents a Tour_MoveDestination success response: the common OutMsg part followed by one int
 * destination handle, read as soon as the message is built from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/** Tour_MoveDestination success response */
public class OutMsgTourMoveDestinationSuccess extends OutMsg {
	private int mDestinationHandle;
	
	public OutMsgTourMoveDestinationSuccess(ByteBuffer buffer) {
		deserialize(buffer);
	}
	
	/** Gets destination handle this message is for */
    public int getDestinationHandle() {
    	return mDestinationHandle;
	}
	
	@Override
	public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        // Read after super.deserialize because the base fields come first in the buffer.
        mDestinationHandle = buffer.getInt();
	}	

    @Override
    public int getSerializedSize() {
        // Four bytes for the handle read in deserialize.
        return super.getSerializedSize() + 1*4;
    }
    
	public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourMoveDestinationSuccess(buffer);
		}			
	}
}
