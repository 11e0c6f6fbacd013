/*
 * Represents a Tour_SaveGpsTrack failure response that adds one int destination handle, read after
 * the OutMsgTourFailureBase fields.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/** Tour_SaveGpsTrack failure response */
public class OutMsgTourSaveGpsTrackFailure extends OutMsgTourFailureBase {
	/**
	 * Forwards the buffer to the base constructor rather than calling deserialize itself.
	 */
	public OutMsgTourSaveGpsTrackFailure(ByteBuffer buffer) {
		super(buffer);
	}

	/** Gets destination handle this message corresponds to */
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
        // Four bytes for the single handle int read in deserialize.
        return super.getSerializedSize() + 1*4;
    }
    
	/** Handle to destination */
	private int mDestinationHandle;
	
	public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourSaveGpsTrackFailure(buffer);
		}			
	}    
}
