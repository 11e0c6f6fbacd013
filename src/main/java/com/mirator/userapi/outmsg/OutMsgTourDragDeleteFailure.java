package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourDragDeleteFailure extends OutMsgTourFailureBase {
	
	public OutMsgTourDragDeleteFailure(ByteBuffer buffer) {
        super(buffer);
    }
    
    private int mDestinationHandle;
    /**
     * No initializers here, otherwise a value set while the superclass is constructed would be
     * overwritten.
     */
    private OutMsgRoutingFailureBase.ComputeSptResult mComputeSptResult;
    
    /** Return the destination handle of the failed request */
    public int getDestinationHandle() { return mDestinationHandle; }
    
    /** Details of the failure */
    public OutMsgRoutingFailureBase.ComputeSptResult getComputeSptResult() { return mComputeSptResult; }
    
    /** Return a string describing the message content */
	@Override
	public String toString() {
		// Leaves out the destination handle. Throws NullPointerException if deserialize never set
		// mComputeSptResult.
		return String.format("%s (%s)",super.toString(), mComputeSptResult.toString());
	}
	
    /** Deserialize this message from a byte array */
    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        
        mDestinationHandle = buffer.getInt();
        mComputeSptResult = OutMsgRoutingFailureBase.ComputeSptResult.deserialize(buffer);
    }
    
    /** Return the serialized size of this data structure */
    @Override
    public int getSerializedSize() {
        // 4 for the destination handle. ComputeSptResult adds a fixed size from a static method.
        return super.getSerializedSize() +
               4 + OutMsgRoutingFailureBase.ComputeSptResult.getSerializedSize();
    }
    
    public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourDragDeleteFailure(buffer);
		}
	}
}
