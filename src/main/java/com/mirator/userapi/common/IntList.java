/*
 * Wraps a list of ints for messages: a 4-byte count, then one 4-byte int per item in list order.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class IntList extends AbstractInOutMsgStruct {
	private ArrayList<Integer> mItems;

	/**
	 * Leaves mItems null, so serialize or getSerializedSize before setItems throws
	 * NullPointerException.
	 */
	public IntList() {
	}

	public IntList(ByteBuffer buffer) {
		super(buffer);
	}

	public IntList(ArrayList<Integer> items) {
		mItems = items;
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		buffer.putInt(mItems.size());
		for(Integer i : mItems)
			buffer.putInt(i);
	}

	@Override
	public int getSerializedSize() {
		// Starts at 4 for the count; e.g. three items give 4 + 3 * 4 = 16 bytes.
		int size = 4;
		for (@SuppressWarnings("unused") Integer i : mItems)
			size += 4;
		return size;
	}

	@Override
	public void deserialize(ByteBuffer buffer) {
		int cnt = buffer.getInt();
		mItems = new ArrayList<Integer>(cnt);
		for(int i = 0 ; i < cnt ; ++i) {
			int item = buffer.getInt();
			mItems.add(item);
		}
    }

	public ArrayList<Integer> getItems() {
		return mItems;
	}

	public void setItems(ArrayList<Integer> items) {
		mItems = items;
	}
}
