/*
 * Represents the failure response for a route statistics request: the OutMsgTourFailureBase data
 * followed by one int destination handle.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourRoutingGetRouteStatsFailure extends OutMsgTourFailureBase {
	/**
	 * Hands the buffer to the base constructor; the handle itself is read in deserialize.
	 */
	public OutMsgTourRoutingGetRouteStatsFailure(ByteBuffer buffer) {
		super(buffer);
	}
	
	public int getDestinationHandle() { return mDestinationHandle; }	

	@Override
	public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        mDestinationHandle = buffer.getInt();
	}	

    @Override
    public int getSerializedSize() {
        // Four bytes for that handle.
        return super.getSerializedSize() + 1*4;
    }

	private int mDestinationHandle;
	public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourRoutingGetRouteStatsFailure(buffer);
		}			
	}    
}
