/*
 * Represents a Tour_PrepareDragging failure response. After the OutMsgTourFailureBase fields it
 * reads a destination handle and then a ComputeSptResult that describes why route calculation
 * failed. toString appends that result to the base text.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/** Tour_PrepareDragging failed response */
public class OutMsgTourPrepareDraggingFailure extends OutMsgTourFailureBase {
	private int mDestinationHandle;
	private OutMsgRoutingFailureBase.ComputeSptResult mComputeSptResult; 
	
	public OutMsgTourPrepareDraggingFailure(ByteBuffer buffer) {
		super(buffer);
	}

	/** Gets destination handle this message is for */
	public int getDestinationHandle() {
		return mDestinationHandle;
	}
	
	/** Gets result code describing calculate route failure */
	public OutMsgRoutingFailureBase.ComputeSptResult getCalculateRouteFailure() {
		return mComputeSptResult;
	}
	
	@Override
	public String toString() {
		return String.format("%s (%s)", super.toString(), mComputeSptResult.toString());
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        mDestinationHandle = buffer.getInt();
		// ComputeSptResult is read by a static factory from the same buffer, right after the
		// handle.
		mComputeSptResult = OutMsgRoutingFailureBase.ComputeSptResult.deserialize(buffer);
	}

    @Override
    public int getSerializedSize() {
        // The handle adds four bytes. ComputeSptResult adds a fixed size from its static
        // getSerializedSize, whatever value was read.
        return super.getSerializedSize() + 1*4 +
        	OutMsgRoutingFailureBase.ComputeSptResult.getSerializedSize();
    }

    public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourPrepareDraggingFailure(buffer);
		}			
	}
}
