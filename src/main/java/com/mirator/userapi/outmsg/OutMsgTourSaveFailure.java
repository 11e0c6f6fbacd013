/*
 * Represents a Tour_Save failure response with no fields beyond OutMsgTourFailureBase, so parsing
 * and size both defer to the base class.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/** Tour_Save failure response */
public class OutMsgTourSaveFailure extends OutMsgTourFailureBase {
	/**
	 * Forwards the buffer to the base constructor without calling deserialize here.
	 */
	public OutMsgTourSaveFailure(ByteBuffer buffer) {
		super(buffer);
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		super.deserialize(buffer);
	}	
	
    @Override
    public int getSerializedSize() {
        return super.getSerializedSize();
    }
    
	public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourSaveFailure(buffer);
		}			
	}    
}
