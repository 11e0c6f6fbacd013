package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * This class represents the NameList data structure.
 *
 * An instance contains several NameItem instances. Each item
 * corresponds to one name.
 */
public class NameList extends AbstractInOutMsgStruct {

    private ArrayList<NameItem> mItems;

    /**
     * Constructor
     *
     * Creates a new NameList whose items are not set yet
     */
    public NameList() {
        // mItems stays null until setItems is called. serialize and getSerializedSize fail on a
        // null list.
        super();
    }

    /**
     * Deserializes from the given buffer
     */
    public NameList(ByteBuffer a_buffer) {
        super(a_buffer);
    }

    /**
     * Constructor
     *
     * Creates a new NameList with the given items
     */
    public NameList(ArrayList<NameItem> items) {
        // The caller's list is stored itself, so later changes to it show up here.
        mItems = items;
    }

    @Override
    public void serialize(ByteBuffer a_buffer) {

        // A count prefix comes before the items, which deserialize expects in this order.
        a_buffer.putInt(mItems.size());
        for (NameItem item : mItems) {
            item.serialize(a_buffer);
        }

    }

    @Override
    public int getSerializedSize() {
        int s = 4;
        for (NameItem item : mItems) {
            s += item.getSerializedSize();
        }
        return (s);
    }

    @Override
    public void deserialize(ByteBuffer a_buffer) {
        int noOfItems = a_buffer.getInt();
        // every item takes at least 8 bytes, so the remaining bytes bound the capacity
        int capacity = Math.max(0, Math.min(noOfItems, a_buffer.remaining() / 8));
        // Example: a count of 1000 with 80 bytes remaining gives capacity 10, and a negative count
        // gives 0.
        mItems = new ArrayList<>(capacity);
        // The loop still runs noOfItems times. A negative count yields an empty list, and a count
        // larger than the data ends with the buffer throwing once it runs out.
        for (int i = 0; i < noOfItems; i++) {
            mItems.add(new NameItem(a_buffer));

        }
    }

// Getters and Setters

    public ArrayList<NameItem> getItems() {
        return mItems;
    }

    public void setItems(ArrayList<NameItem> items) {
        mItems = items;
    }

}
