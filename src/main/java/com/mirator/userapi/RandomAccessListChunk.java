package com.mirator.userapi;

import com.mirator.userapi.common.GeocoderCityItem;
import com.mirator.userapi.common.GeocoderHouseNumberItem;
import com.mirator.userapi.common.GeocoderStreetItem;
import com.mirator.userapi.common.JunctionItem;
import com.mirator.userapi.outmsg.Maneuver;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Address a part of a list. The list can either be accessed by an SDK request
 * handle or directly as memory list.
 * 
 * {
 * 
 * <li>IN: OutMsg::HEADER {@link OutMsg}
 * <li>IN: RandomAccessListChunk::LIST_HANDLE (only if a list handle is
 * specified)
 * <li>IN: RandomAccessListChunk::START_INDEX
 * <li>IN: RandomAccessListChunk::LIST_LENGTH
 * <li>IN: vector<RandomAccessListItem> (see RandomAccessListItemCreator)
 * <li>OUT: Returns nothing.
 * 
 * }
 * 
 */
public class RandomAccessListChunk extends OutMsg {

    private int mListHandle;

    private int mStartIndex;
    private RandomAccessListItem[] mList;
    private final IRandomAccessListItemCreator mItemCreator;

    /** Does not contain any list handle. */
    public RandomAccessListChunk(final ByteBuffer buffer,
	    final IRandomAccessListItemCreator itemCreator) {
	this(buffer, itemCreator, false);
    }

    /** @param hasListHandle whether the buffer carries a list handle. */
    public RandomAccessListChunk(final ByteBuffer buffer,
	    final IRandomAccessListItemCreator itemCreator,
	    final boolean hasListHandle) {

	mItemCreator = itemCreator;
	// Before deserialize, -1 means no handle is in the buffer; the 0 is only a marker that the
	// buffer value replaces.
	mListHandle = (hasListHandle) ? 0 : -1; // -1: no list handle
	deserialize(buffer);
    }

    @Override
    public int getSerializedSize() {
	// Header, then 4 bytes each for the start index and the item count, plus 4 more when a list
	// handle is present, plus every item's own size.
	int serializedSize = super.getSerializedSize() + 8
		+ ((mListHandle == -1) ? 0 : 4);

	// = sizeof(mStartIndex) + sizeof(mList.length) (must be the first two)
	for (RandomAccessListItem currentItem : mList) {
	    serializedSize += currentItem.getSerializedSize();
	}

	return serializedSize;
    }

    @Override
    public void deserialize(final ByteBuffer buffer) {
	super.deserialize(buffer);

	// The read order must match the wire layout: optional handle, start index, count, then the
	// items.
	if (mListHandle != -1) {
	    mListHandle = buffer.getInt();
	}

	mStartIndex = buffer.getInt();

	final int amountCachedItems = buffer.getInt();
	// A count of zero gives an empty list; a negative count makes Java throw
	// NegativeArraySizeException.
	mList = new RandomAccessListItem[amountCachedItems];
	for (int curItemIdx = 0; curItemIdx < amountCachedItems; ++curItemIdx) {
	    // Each item is read in turn from the same buffer, so each must consume exactly its own
	    // bytes.
	    mList[curItemIdx] = mItemCreator.create(buffer);
	}
    }

    /** Index of the first element in this chunk. */
    public int getStartIndex() {
	return mStartIndex;
    }

    /** The ordered list of this chunk. */
    public RandomAccessListItem[] getList() {
	return mList;
    }

    /**
     * Returns the class which was used to create the items inside the list.
     */
    public IRandomAccessListItemCreator getItemCreator() {
	return mItemCreator;
    }

    /**
     * Returns the handle that identifies the list this chunk belongs to, or
     * <code>-1</code> if the chunk carries no list handle.
     */
    public int getListHandle() {
	return mListHandle;
    }

    /**
     * As most of the creator methods can be received by the RandomAccessList,
     * this class provides a standard implementation of common messages. If a
     * message can not be handled by this creator, just return <code>null</code>
     * and have a look in {@link IOutMsgCreator}.
     */
    public static class Creator implements IOutMsgCreator {
	@Override
	public OutMsg create(final ByteBuffer buffer) {
	    // Peeks the id as an enum ordinal and rewinds 4 bytes (Integer.SIZE / 8), so the chunk's
	    // header read sees the id again. An unknown ordinal throws ArrayIndexOutOfBoundsException.
	    final OutMsgID msgID = OutMsgID.values()[buffer.getInt()];
	    ((Buffer) buffer).position(buffer.position() - Integer.SIZE / 8);

	    switch (msgID) {
	    case GEOCODER_ACCESS_CITY_RESULTS_SUCCESS:
		// These chunks are built without a list handle, so getListHandle() returns -1.
		return new RandomAccessListChunk(buffer, new GeocoderCityItem.Creator());
		
	    case GEOCODER_ACCESS_HOUSENUMBER_RESULTS_SUCCESS:
		return new RandomAccessListChunk(buffer, new GeocoderHouseNumberItem.Creator());
		
	    case GEOCODER_ACCESS_STREET_RESULTS_SUCCESS:
		return new RandomAccessListChunk(buffer, new GeocoderStreetItem.Creator());
		
	    case ROUTING_ACCESS_JUNCTION_LIST_SNAPSHOT_SUCCESS:
		return new RandomAccessListChunk(buffer, new JunctionItem.Creator());
		
	    case ROUTING_ACCESS_MANEUVER_LIST_SNAPSHOT_SUCCESS:
		return new RandomAccessListChunk(buffer, new Maneuver.Creator());
		
	    // Null tells the caller to try another creator.
	    default:
		return null;
	    }
	}
    }
}
