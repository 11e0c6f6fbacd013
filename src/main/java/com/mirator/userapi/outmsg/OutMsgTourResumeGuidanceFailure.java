/*
 * Represents a Tour_ResumeGuidance failure response that adds one int destination handle to the
 * OutMsgTourFailureBase data and exposes it through DestinationHandle().
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/** Tour_ResumeGuidance failed response */
public class OutMsgTourResumeGuidanceFailure extends OutMsgTourFailureBase {
    public OutMsgTourResumeGuidanceFailure(ByteBuffer buffer) {
        super(buffer);
    }

	@Override
	public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        // Read after the base fields, matching their order in the buffer.
        mDestinationHandle = buffer.getInt();
	}	
	
    @Override
    public int getSerializedSize() {
        // The extra four bytes are the one handle int.
        return super.getSerializedSize() + 1*4;
    }
    
    public int DestinationHandle() {return mDestinationHandle;}

	/** Destination handle this message is for */
    private int mDestinationHandle;    
    public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourResumeGuidanceFailure(buffer);
		}			
	}    
}
