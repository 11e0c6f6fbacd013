/*
 * Represents a Tour_ReachDestination failure response. After the OutMsgTourFailureBase fields it
 * reads a destination handle and then a ComputeSptResult giving the route calculation failure.
 * toString adds that result after the base text.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/** Tour_ReachDestination failed response */
public class OutMsgTourReachDestinationFailure extends OutMsgTourFailureBase {
	private int mDestinationHandle;
	private OutMsgRoutingFailureBase.ComputeSptResult mComputeSptResult; 
	
	/**
	 * Hands the buffer to the base constructor; no deserialize call is made here.
	 */
	public OutMsgTourReachDestinationFailure(ByteBuffer buffer) {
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
		// Must follow the handle read, since both values come from the same buffer in sequence.
		mComputeSptResult = OutMsgRoutingFailureBase.ComputeSptResult.deserialize(buffer);
	}

    @Override
    public int getSerializedSize() {
        // Four bytes for the handle plus the fixed size reported by ComputeSptResult's static
        // getSerializedSize.
        return super.getSerializedSize() + 1*4 +
        	OutMsgRoutingFailureBase.ComputeSptResult.getSerializedSize();
    }

    public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourReachDestinationFailure(buffer);
		}			
	}
}
