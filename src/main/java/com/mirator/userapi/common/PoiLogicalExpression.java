/*
 * Holds an ordered list of PoiLogicalItem terms and converts it to and from a ByteBuffer. The
 * layout is a 4-byte item count followed by each item's own encoding, in list order.
 * getSerializedSize adds up the same pieces that serialize writes. deserialize reads the count,
 * rejects impossible values, then builds one PoiLogicalItem per entry straight from the same
 * buffer position.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PoiLogicalExpression
        extends AbstractInOutMsgStruct
{
    public PoiLogicalExpression(ArrayList<PoiLogicalItem> logicalItems)
    {
        super();
        // The caller's list is kept by reference, so later changes to it show up in serialize and
        // getSerializedSize.
        this.mLogicalItems = logicalItems;
    }

    public PoiLogicalExpression()
    {
        super();
        mLogicalItems = new ArrayList<PoiLogicalItem>();
    }

    public PoiLogicalExpression(ByteBuffer buffer) {
        super(buffer);
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        // The count goes first because deserialize needs it before it can read any item.
        buffer.putInt(mLogicalItems.size());
        for (PoiLogicalItem logicalItem : mLogicalItems) {
            logicalItem.serialize(buffer);
        }
    }

    @Override
    public int getSerializedSize() {
        // Starts at 4 for the count int, so an empty list serializes to exactly 4 bytes.
        int serializedSize = 4;
        for (PoiLogicalItem logicalItem : mLogicalItems) {
            serializedSize += logicalItem.getSerializedSize();
        }
        return serializedSize;
    }

    @Override
    protected void deserialize(ByteBuffer buffer) {
        // Every item takes at least 4 bytes (its type int), so a count larger than remaining/4
        // cannot be satisfied and is rejected before the list is allocated.
        int count = checkCount(buffer.getInt(), buffer, 4);
        mLogicalItems = new ArrayList<PoiLogicalItem>(count);
        for (int i = 0; i < count; i++) {
            mLogicalItems.add(new PoiLogicalItem(buffer));
        }
    }

    private static int checkCount(int count, ByteBuffer buffer, int elementSize) {
        // Rejects negative counts and counts above the number of whole elements left. For example,
        // 10 remaining bytes with elementSize 4 allow at most 2.
        if (count < 0 || count > buffer.remaining() / elementSize) {
            throw new BufferUnderflowException();
        }
        return count;
    }

    public ArrayList<PoiLogicalItem> getLogicalItems() {
        return mLogicalItems;
    }

    public void setLogicalItems(ArrayList<PoiLogicalItem> logicalItems) {
        mLogicalItems = logicalItems;
    }

    // Members
    private ArrayList<PoiLogicalItem> mLogicalItems;

}
