/*
 * Decodes a reply that adds one string, read through SDKString, after the base OutMsg fields.
 * getSerializedSize adds that string's encoded size, and the Creator builds the message from a
 * buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class OutMsgGeocoderSetSuccess extends OutMsg {
	private String mNvc;
	
	public OutMsgGeocoderSetSuccess(ByteBuffer buffer) {
        super();
        deserialize(buffer);
    }
	
	@Override
	public void deserialize(ByteBuffer buffer) {
		super.deserialize(buffer);

		mNvc = SDKString.deserializeString(buffer);
	}
	
	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + SDKString.getSerializedSize(mNvc);
	}
	
	public String getNvc() {
		return mNvc;
	}
	
	public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer buffer) {
            return new OutMsgGeocoderSetSuccess(buffer);
        }
    }
}
