/*
 * Carries POI statistics in a fixed ByteBuffer layout. The layout is an attribute-flags short, a
 * pad short, an int count followed by int category ids, then an int count followed by short
 * per-category flags. When the second list has an odd length, one more pad short follows.
 * serialize, getSerializedSize and deserialize follow this order exactly, and only deserialize
 * assigns the two lists.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PoiStatistics extends AbstractInOutMsgStruct {
    public PoiStatistics() {

    }

    public PoiStatistics(ByteBuffer buffer) {
        super(buffer);
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        buffer.putShort(mPoiAttributeFlags);
        buffer.putShort(mAlignmentDummy);
        // Each list is preceded by its length, so deserialize knows how many elements to read.
        buffer.putInt(mCategoryIds.size());
        for (int categoryId : mCategoryIds) {
            buffer.putInt(categoryId);
        }
        buffer.putInt(mAttributeFlagsPerCategory.size());
        for (short attributeFlagsPerCategory : mAttributeFlagsPerCategory) {
            buffer.putShort(attributeFlagsPerCategory);
        }
        // An odd number of shorts gets one pad short so the record ends on a 4-byte boundary.
        if ((mAttributeFlagsPerCategory.size() % 2 == 0) == false) {
            buffer.putShort(mAlignmentDummy);
        }
    }

    @Override
    public int getSerializedSize() {
        int serializedSize = 0;
        // The term (ids+2)*4 covers the ids plus the two count ints, and (flags+2)*2 covers the
        // flags plus the two leading shorts. For 3 ids and 3 flags that is 20+10, plus 2 bytes of
        // padding, giving 32.
        serializedSize += (mCategoryIds.size() + 2) * 4 + (mAttributeFlagsPerCategory.size() + 2) * 2;
        if ((mAttributeFlagsPerCategory.size() % 2 == 0) == false) {
            serializedSize += 2;
        }
        return serializedSize;
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        mPoiAttributeFlags = buffer.getShort();
        mAlignmentDummy = buffer.getShort();
        // Category ids are 4 bytes each, so the count is capped at remaining/4.
        int categoryIdsCount = checkCount(buffer.getInt(), buffer, 4);
        mCategoryIds = new ArrayList<Integer>(categoryIdsCount);
        for (int i = 0; i < categoryIdsCount; i++) {
            mCategoryIds.add(buffer.getInt());
        }
        // Per-category flags are 2 bytes each, so the count is capped at remaining/2.
        int attributeFlagsPerCategoryCount = checkCount(buffer.getInt(), buffer, 2);
        mAttributeFlagsPerCategory = new ArrayList<Short>(attributeFlagsPerCategoryCount);
        for (int i = 0; i < attributeFlagsPerCategoryCount; i++) {
            mAttributeFlagsPerCategory.add(buffer.getShort());
        }
        if ((mAttributeFlagsPerCategory.size() % 2 == 0) == false) {
            // The discarded short consumes the odd-count pad written by serialize.
            buffer.getShort(); // Read and discard dummy alignment
        }
    }

    private static int checkCount(int count, ByteBuffer buffer, int elementSize) {
        if (count < 0 || count > buffer.remaining() / elementSize) {
            throw new BufferUnderflowException();
        }
        return count;
    }

    // Getters and setters
    public short getPoiAttributeFlags() {
        return mPoiAttributeFlags;
    }

    public short getAlignmentDummy() {
        return mAlignmentDummy;
    }

    public ArrayList<Integer> getCategoryIds() {
        return mCategoryIds;
    }

    public ArrayList<Short> getAttributeFlagsPerCategory() {
        return mAttributeFlagsPerCategory;
    }

    // Members
    private short                mPoiAttributeFlags;
    private short                mAlignmentDummy;
    private ArrayList<Integer>   mCategoryIds;
    private ArrayList<Short>     mAttributeFlagsPerCategory;
}
