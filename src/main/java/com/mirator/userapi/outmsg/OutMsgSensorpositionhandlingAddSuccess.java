/*
 * Decodes a reply that reports an added item. The constructor runs deserialize, which reads the
 * base message header and then two ints from the buffer, and the getters return what was read.
 * Creator lets a factory build the message from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.SPHItemType;

import java.nio.ByteBuffer;

public class OutMsgSensorpositionhandlingAddSuccess extends OutMsg {

	public OutMsgSensorpositionhandlingAddSuccess(ByteBuffer buffer) {
	        deserialize(buffer);
	    }

	   private int mItemHandle;
	    private SPHItemType mType;
	    
	    /** Deserialize this message from a byte array */
	    public void deserialize(ByteBuffer buffer) {
	        super.deserialize(buffer);
	        
	        // On the wire the type comes before the handle, as an enum ordinal; a value outside
	        // SPHItemType's range throws ArrayIndexOutOfBoundsException.
	        mType = SPHItemType.values()[buffer.getInt()];
	        mItemHandle = buffer.getInt();
	    }
	    
	    /** Return the serialized size of this data structure */
	    @Override
	    public int getSerializedSize() {
	        // 8 bytes: the type int plus the handle int.
	        return super.getSerializedSize() +
	               8;
	    }
	    
	    public SPHItemType getType() { return mType; }
	    public int getItemHandle() { return mItemHandle; }
	    
	    public static class Creator implements IOutMsgCreator {
			@Override
			public OutMsg create(ByteBuffer buffer) {
				return new OutMsgSensorpositionhandlingAddSuccess(buffer);
			}
		}
}
