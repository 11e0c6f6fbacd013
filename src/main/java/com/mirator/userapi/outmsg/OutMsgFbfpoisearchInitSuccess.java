/*
 * Decodes a reply that carries a list of PSCategory entries. The constructor creates an empty list
 * and then calls deserialize. deserialize reads the base fields, then an int count, then that many
 * categories in order. getSerializedSize follows the same layout, and the nested Creator builds
 * the message from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.PSCategory;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class OutMsgFbfpoisearchInitSuccess extends OutMsg {
	private final ArrayList<PSCategory> mCategories;
	 
	public OutMsgFbfpoisearchInitSuccess(ByteBuffer buffer) {
		super();
		// The list must exist before deserialize runs, because deserialize clears it and fills it.
		mCategories = new ArrayList<PSCategory>();
		deserialize(buffer);
	}
	
	@Override
	public void deserialize(ByteBuffer buffer) {
		super.deserialize(buffer);
		
		int numItems = buffer.getInt();
		// Clearing first means a repeated deserialize replaces the old entries rather than
		// appending to them.
		mCategories.clear();
		mCategories.ensureCapacity(numItems);
		for(int i = 0; i < numItems; i++) {
			mCategories.add( new PSCategory(buffer));
		}
	}
	
	@Override
	public int getSerializedSize() {
		int serializedSize = super.getSerializedSize();

		serializedSize += 4; //vector size
		for (PSCategory category : mCategories) {
			serializedSize += category.getSerializedSize();
		}

		return serializedSize;
	}
	
	public ArrayList<PSCategory> getCategories() {
		return mCategories;
	}
	
	
	public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer buffer) {
            return new OutMsgFbfpoisearchInitSuccess(buffer);
        }
    }
}
