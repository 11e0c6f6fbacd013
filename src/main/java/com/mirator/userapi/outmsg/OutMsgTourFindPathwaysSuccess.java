/*
 * Decodes the success reply of a pathway search, which holds no fields beyond the base header;
 * deserialize and getSerializedSize delegate to OutMsg, and the nested Creator builds it from a
 * buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourFindPathwaysSuccess extends OutMsg {

	public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer aData) {
			return new OutMsgTourFindPathwaysSuccess(aData);
		}
	}
	
	public OutMsgTourFindPathwaysSuccess(ByteBuffer data) {
		deserialize(data);
	}

	@Override
	public void deserialize(ByteBuffer aData) {
		super.deserialize(aData);
	}

	@Override
	public int getSerializedSize() {
		return super.getSerializedSize();
	}
	
}
