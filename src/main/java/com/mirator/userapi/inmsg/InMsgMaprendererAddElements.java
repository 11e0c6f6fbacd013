/*
 * Sends a list of map elements to add: a 4-byte count, then each element's own bytes in list
 * order, with the size summed the same way.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.Geometry;
import com.mirator.userapi.common.MapElementType;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgMaprendererAddElements extends InMsg {
	
	final ArrayList<MapElementToAdd> mElements;
	
	/**
	 * Wraps a single element in a new list, giving MapElementToAdd the fixed values -1, 0 and an
	 * empty string for its remaining arguments.
	 */
	public InMsgMaprendererAddElements(int requestId, MapElementType elemType, Geometry geometry) {
		super(InMsgID.MAPRENDERER_ADD_ELEMENTS, requestId);
		mElements = new ArrayList<MapElementToAdd>();
		mElements.add(new MapElementToAdd(elemType, geometry, -1, 0, ""));
	}
	
	public InMsgMaprendererAddElements(int requestId, ArrayList<MapElementToAdd> elements) {
		super(InMsgID.MAPRENDERER_ADD_ELEMENTS, requestId);
		mElements = elements;
	}
	
	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		buffer.putInt(mElements.size());
		for (int i = 0; i < mElements.size(); i++) {
			mElements.get(i).serialize(buffer);
		}
	}

	@Override
	public int getSerializedSize() {
		// Starts at 4 for the count; for example, two elements of 20 bytes each give 4 + 40 = 44
		// bytes beyond the header.
		int size = 4;
		for (int i = 0; i < mElements.size(); i++) {
			size += mElements.get(i).getSerializedSize();
		}
		return super.getSerializedSize() + size;
	}
}
