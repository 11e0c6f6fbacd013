/*
 * Base reply that decodes a PrimitiveConfigVecs payload after the OutMsg header, filling one
 * preallocated instance in place; its constructor is protected and it has no Creator, so it is
 * built through subclasses or from within its package.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.PrimitiveConfigVecs;

import java.nio.ByteBuffer;

public class OutMsgPrimitiveConfigVecs extends OutMsg {

	private final PrimitiveConfigVecs mPrimCfgVecs = new PrimitiveConfigVecs();
	
	protected OutMsgPrimitiveConfigVecs(ByteBuffer bb) { deserialize(bb); }
	
    public int getSerializedSize() {
    	return super.getSerializedSize() + mPrimCfgVecs.getSerializedSize();
    }

    public void deserialize(ByteBuffer bb) {
    	super.deserialize(bb);
		mPrimCfgVecs.deserialize(bb);
	}

    public PrimitiveConfigVecs getPrimCfgVecs() { return mPrimCfgVecs; }
}
