/*
 * Holds a junction's GeoPos and an int distance as an item of a random-access list. The nested
 * Creator builds each item from a buffer through IRandomAccessListItemCreator.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.IInMsgStruct;
import com.mirator.userapi.IRandomAccessListItemCreator;
import com.mirator.userapi.RandomAccessListItem;

import java.nio.ByteBuffer;

public class JunctionItem extends RandomAccessListItem implements IInMsgStruct {
	private GeoPos mPosition;
	private int mDistance;
	
	public static class Creator implements IRandomAccessListItemCreator {
		@Override
		public RandomAccessListItem create(ByteBuffer buffer) {
			return new JunctionItem(buffer);
		}		
	}

	public JunctionItem(ByteBuffer buffer) {
		super(buffer);
	}
	
	/**
	 * Keeps the given GeoPos reference, so later changes to that object show through this item.
	 */
	public JunctionItem(GeoPos pos, int distance) {
		mPosition = pos;
		mDistance = distance;
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		// Writes the position first, then the 4-byte distance; deserialize reads them in this same
		// order.
		mPosition.serialize(buffer);
		buffer.putInt(mDistance);
	}

	@Override
	public int getSerializedSize() {
		return mPosition.getSerializedSize() + 4;
	}

	@Override
	protected void deserialize(ByteBuffer buffer) {
		mPosition = new GeoPos(buffer);
		mDistance = buffer.getInt();	
	}
	
	public GeoPos getPosition() {
		return mPosition;
	}

	public int getDistance() {
		return mDistance;
	}

}
