/*
 * Holds a list of GeoPos values for the message layer and writes it as a 4-byte count followed by
 * each item's own encoding. It reads the list back in the same order.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GeoPosList extends AbstractInOutMsgStruct {

	private ArrayList<GeoPos> mItems;

	public GeoPosList(ByteBuffer buffer) {
		super(buffer);
	}

	public GeoPosList() {

	}
	public GeoPosList(ArrayList<GeoPos> items) {
		this.mItems = items;
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		buffer.putInt(mItems.size());
		for (GeoPos item : mItems) {
			item.serialize(buffer);
		}
	}

	@Override
	public int getSerializedSize() {
		// 4 bytes for the count that serialize writes, plus each item's own size.
		int retVal = 4; // size
		for (GeoPos item : mItems) {
			retVal += item.getSerializedSize();
		}
		return retVal;
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		int items = buffer.getInt();
		// A negative count, or one larger than the bytes left, throws BufferUnderflowException
		// before the list is sized with it.
		if (items < 0 || items > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		mItems = new ArrayList<GeoPos>(items);
		for(int i = 0; i < items; i ++) {
			mItems.add(new GeoPos(buffer));
		}
	}
	

	/**
	 * Returns the stored list itself, so changes made by the caller affect what serialize writes.
	 */
	public ArrayList<GeoPos> getItems() {
		return mItems;
	}

	public void setItems(ArrayList<GeoPos> mItems) {
		this.mItems = mItems;
	}

}
