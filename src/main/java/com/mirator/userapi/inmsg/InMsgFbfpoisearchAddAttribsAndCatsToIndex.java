/*
 * Builds a request that adds categories and attributes to the POI search index. Each list is
 * written as a 4-byte count followed by each element's own serialization, categories first, and
 * getSerializedSize adds the two counts plus every element's reported size.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.PSAttribute;
import com.mirator.userapi.common.PSCategory;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgFbfpoisearchAddAttribsAndCatsToIndex extends InMsg {
	
	ArrayList<PSCategory> mCategories;
	ArrayList<PSAttribute> mAttributes;
	
	public InMsgFbfpoisearchAddAttribsAndCatsToIndex(ArrayList<PSCategory> categories,
			ArrayList<PSAttribute> attributes) {
		super(InMsgID.FBFPOISEARCH_ADD_ATTRIBS_AND_CATS_TO_INDEX);
		mCategories = categories;
		mAttributes = attributes;
	}

	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
		
		// An empty list writes just a 0 count and no elements.
		bbuff.putInt(mCategories.size());
		for (PSCategory iter : mCategories) {
			iter.serialize(bbuff);
		}
		// Attributes follow the categories directly, with their own count.
		bbuff.putInt(mAttributes.size());
		for (PSAttribute iter : mAttributes) {
			iter.serialize(bbuff);
		}
	}
	
	@Override
	public int getSerializedSize() {
		int size = super.getSerializedSize();
		
		size += 4 + 4; //mCategories.length and mAttributes.length
		
		for (PSCategory iter : mCategories) {
			size += iter.getSerializedSize();
		}
		
		for (PSAttribute iter : mAttributes) {
			size += iter.getSerializedSize();
		}
		return size;
	}
}
