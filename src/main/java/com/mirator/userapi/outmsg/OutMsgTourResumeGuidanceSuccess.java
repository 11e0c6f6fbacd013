/*
 * Represents a Tour_ResumeGuidance success response: the common OutMsg part followed by one int
 * destination handle, parsed by the constructor through deserialize.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/** Tour_ResumeGuidance success response */
public class OutMsgTourResumeGuidanceSuccess extends OutMsg {
    public OutMsgTourResumeGuidanceSuccess(ByteBuffer buffer) {
        deserialize(buffer);
    }

	@Override
	public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        // Must come after super.deserialize, since the base fields come before it in the buffer.
        mDestinationHandle = buffer.getInt();
	}	
	
    @Override
    public int getSerializedSize() {
        // One four-byte handle beyond the base size.
        return super.getSerializedSize() + 1*4;
    }
    
    /** Gets destination handle this message is for */
    public int DestinationHandle() { return mDestinationHandle; }
    private int mDestinationHandle;    
    
    public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourResumeGuidanceSuccess(buffer);
		}			
	}  
}
