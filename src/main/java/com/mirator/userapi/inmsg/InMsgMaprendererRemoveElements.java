/*
 * Asks to remove map elements by a single element id, written as one 4-byte int after the header.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgMaprendererRemoveElements extends InMsg {
	
	final int mElementId;
	
	/**
	 * Unlike the add message, which carries a list, this takes one id.
	 */
	public InMsgMaprendererRemoveElements(int requestId, int elementId) {
		super(InMsgID.MAPRENDERER_REMOVE_ELEMENTS, requestId);
		mElementId = elementId;
	}
	
	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		buffer.putInt(mElementId);
	}

	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + 4;
	}
}
