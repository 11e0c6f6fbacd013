/*
 * Decodes a tour calculation failure. The buffer is passed to the superclass constructor.
 * deserialize reads the base failure fields, then the first unreachable destination handle, then a
 * ComputeSptResult. toString joins these into one line, and Creator builds instances from a
 * buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourCalculateFailure extends OutMsgTourFailureBase {
	
	public OutMsgTourCalculateFailure(ByteBuffer buffer) {
        super(buffer);
    }
    
    private int mDestinationHandle;
    private OutMsgRoutingFailureBase.ComputeSptResult mComputeSptResult;
    
    /** Return the first unreachable destination handle */
    public int getDestinationHandle() { return mDestinationHandle; }
    
    /** Return details of the failure */
    public OutMsgRoutingFailureBase.ComputeSptResult getComputeSptResult() { return mComputeSptResult; }
    
    @Override
    public String toString() {
        // Example: an mHandle of 255 prints as 000000ff. mComputeSptResult stays null until
        // deserialize runs, and toString throws NullPointerException before then.
        return String.format("%08x: %s (handle %d: %s)", mHandle, super.toString(), mDestinationHandle, mComputeSptResult.toString());
    }
    
    /** Deserialize this message from a byte array */
    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        
        mDestinationHandle = buffer.getInt();
        // The result's size comes from a static getSerializedSize, so getSerializedSize below
        // needs no result instance.
        mComputeSptResult = OutMsgRoutingFailureBase.ComputeSptResult.deserialize(buffer);
    }
    
    /** Return the serialized size of this data structure */
    @Override
    public int getSerializedSize() {
        // 4 bytes for the destination handle int, plus the fixed size of the result.
        return super.getSerializedSize() +
               4 + 
               OutMsgRoutingFailureBase.ComputeSptResult.getSerializedSize();
    }
    
    public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourCalculateFailure(buffer);
		}
	}
}
