/*
 * Represents the success response for a route statistics request. After the common OutMsg part it
 * reads a destination handle, then fills a RouteStatistics object from the rest of the buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.RouteStatistics;

import java.nio.ByteBuffer;

public class OutMsgTourRoutingGetRouteStatsSuccess extends OutMsg {
	public OutMsgTourRoutingGetRouteStatsSuccess(ByteBuffer buffer) {
		deserialize(buffer);
	}
		
	public int getDestinationHandle() {return mDestinationHandle;}
	public RouteStatistics getStatistics() {return mStats;}
	
	@Override
	public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        mDestinationHandle = buffer.getInt();
        // Fills the existing mStats in place rather than creating a new object.
        mStats.deserialize(buffer);
	}	

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 1*4 + mStats.getSerializedSize();
    }
    
	private int mDestinationHandle;
	/**
	 * Field initializers run before the constructor body, so this object exists by the time the
	 * constructor calls deserialize.
	 */
	private final RouteStatistics mStats = new RouteStatistics();
	
	public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourRoutingGetRouteStatsSuccess(buffer);
		}			
	}    
}
