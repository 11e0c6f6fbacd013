/*
 * Decodes a reply whose base class handles list creation. After the base fields, it reads one
 * string through SDKString. getSerializedSize adds that string's encoded size to the base size,
 * and the Creator builds the message from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class OutMsgGeocoderSearchSuccess extends AbstractOutMsgRandomAccessListCreation {
	private String mNvc;

	public OutMsgGeocoderSearchSuccess(ByteBuffer buffer) {
        super(buffer);
    }
	
	
	@Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        
        // The string follows whatever the base class reads, so super.deserialize must run first to
        // keep the read order.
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
	            return new OutMsgGeocoderSearchSuccess(buffer);
	        }
	    }
}
