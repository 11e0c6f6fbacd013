/*
 * Represents a Tour_SaveGpsTrack success response: the common OutMsg part followed by one int
 * destination handle, parsed in the constructor.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/** Tour_SaveGpsTrack success response */
public class OutMsgTourSaveGpsTrackSuccess extends OutMsg {
    public OutMsgTourSaveGpsTrackSuccess(ByteBuffer buffer) {
        deserialize(buffer);
    }

	/** Gets destination handle this message corresponds to */
	public int getDestinationHandle() {
		return mDestinationHandle;
	}
	
	@Override
	public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        // Read after super.deserialize so the base fields are read first.
        mDestinationHandle = buffer.getInt();
	}	

    @Override
    public int getSerializedSize() {
        // Four bytes for the handle beyond the base size.
        return super.getSerializedSize() + 1*4;
    }
    
	/** Handle to destination */
	private int mDestinationHandle;
	public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourSaveGpsTrackSuccess(buffer);
		}			
	}  
}
