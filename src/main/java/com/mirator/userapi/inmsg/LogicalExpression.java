/*
 * Serializes a list of logical items as a 4-byte count followed by each item's own encoding. For
 * example, one LogicalItemConstant(true) gives size 12 and the ints 1, 3, 1; an empty list writes
 * only the count 0.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.IInMsgStruct;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Expresses boolean logic conditions
 */
public class LogicalExpression implements IInMsgStruct {
    public ArrayList<LogicalItem> mLogicalItems;

    public LogicalExpression()
    {
        mLogicalItems = new ArrayList<>();
    }

    public
    LogicalExpression(ArrayList<LogicalItem> logicalItems)
    {
        // Keeps the passed list itself, so later changes by the caller show up in the encoding.
        mLogicalItems = logicalItems;
    }

    @Override
    public int getSerializedSize() {
        int size = 4; // mLogicalItems length
        for (LogicalItem item : mLogicalItems)
        {
            size += item.getSerializedSize();
        }
        return size;
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        buffer.putInt(mLogicalItems.size());
        for (LogicalItem item : mLogicalItems)
        {
            item.serialize(buffer);
        }
    }
}
