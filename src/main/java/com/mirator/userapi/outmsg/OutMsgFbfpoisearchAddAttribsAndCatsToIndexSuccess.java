/*
 * Decodes the successful add-attributes-and-categories reply. After the base OutMsg fields it
 * reads an int count and then that many PSCategory entries, and it computes its size as the base
 * size plus 4 plus each category's own size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.PSCategory;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Instructs the client the message to add attributes and categories was successful
 */
public class OutMsgFbfpoisearchAddAttribsAndCatsToIndexSuccess extends OutMsg {
    private final ArrayList<PSCategory> mCategories = new ArrayList<>();

    public OutMsgFbfpoisearchAddAttribsAndCatsToIndexSuccess(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
        int size = bb.getInt();
        // Clearing first keeps repeated deserialize calls from stacking the categories of several
        // buffers in one list.
        mCategories.clear();
        // Reserved capacity is bounded by the bytes remaining: a count of 5 with 200 bytes left
        // reserves 5, while a count of 10,000 with 200 left reserves only 200.
        mCategories.ensureCapacity(Math.min(size, bb.remaining()));
        for(int i = 0; i < size; i++) {
            mCategories.add(new PSCategory(bb));
        }
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += 4;
        for(PSCategory item : mCategories) {
            size += item.getSerializedSize();
        }
        return size;
    }

    /**
     * The categories from the index
     */
    public ArrayList<PSCategory> getCategories() {
        // Returns the live list, so adding or removing entries changes this message's serialized
        // size.
        return mCategories;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgFbfpoisearchAddAttribsAndCatsToIndexSuccess(bb);
        }
    }
}
