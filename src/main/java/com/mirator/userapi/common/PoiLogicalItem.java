/*
 * Encodes one term of a POI filter as a tagged value: the item type decides which fields are
 * meaningful and which bytes follow the tag. serialize writes the type's enum ordinal as an int,
 * then only that type's payload. getSerializedSize mirrors that layout byte for byte, and
 * deserialize reads it back in the same order. The convenience constructors each set the type plus
 * its own fields. AND, OR and NOT carry no payload beyond the 4-byte tag.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PoiLogicalItem extends AbstractInOutMsgStruct {
    public PoiLogicalItem(ByteBuffer buffer) {
        super(buffer);
    }

    /**
     * Sets every field whatever the type; serialize later writes only the fields that match
     * logicalItemType.
     */
    public PoiLogicalItem(PoiLogicalItemType logicalItemType, short attributeFlagsMask, short attributeFlagsValue,
            int categoryId, short textSearchFlags, String text, ArrayList<Short> nameListPairs,
            boolean constantValue) {
        super();
        mLogicalItemType = logicalItemType;
        mAttributeFlagsMask = attributeFlagsMask;
        mAttributeFlagsValue = attributeFlagsValue;
        mCategoryId = categoryId;
        mTextSearchFlags = textSearchFlags;
        // Zeroing the pad means the padding shorts written for TEXT_SEARCH are 0.
        mAlignmentDummy = 0;
        mText = text;
        mNameListPairs = nameListPairs;
        mConstantValue = constantValue;
    }

    public PoiLogicalItem(short attributeFlagsMask, short attributeFlagsValue) {
        mLogicalItemType = PoiLogicalItemType.TEST_ATTRIBUTE_FLAGS;
        mAttributeFlagsMask = attributeFlagsMask;
        mAttributeFlagsValue = attributeFlagsValue;
    }

    public PoiLogicalItem(int categoryId) {
        mLogicalItemType = PoiLogicalItemType.MATCH_CATEGORY;
        mCategoryId = categoryId;
    }

    /**
     * nameListPairs must be non-null, because serialize and getSerializedSize read its size for
     * TEXT_SEARCH.
     */
    public PoiLogicalItem(short textSearchFlags, String text, ArrayList<Short> nameListPairs) {
        mLogicalItemType = PoiLogicalItemType.TEXT_SEARCH;
        mTextSearchFlags = textSearchFlags;
        mAlignmentDummy = 0;
        mText = text;
        mNameListPairs = nameListPairs;
    }

    public PoiLogicalItem(boolean constantValue) {
        mLogicalItemType = PoiLogicalItemType.CONSTANT;
        mConstantValue = constantValue;
    }

    /**
     * Only the three operator kinds are accepted, since the other kinds need payload data this
     * constructor cannot supply; any other type throws IllegalArgumentException.
     */
    public PoiLogicalItem(PoiLogicalItemType logicalItemType) {
        super();
        switch (logicalItemType) {
            case AND:
            case OR:
            case NOT:
                mLogicalItemType = logicalItemType;
                break;
            default:
                throw new IllegalArgumentException("Invalid Poi logical item type.");
        }
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        // The ordinal is the wire code, so TEST_ATTRIBUTE_FLAGS is 0 and NOT is 6; reordering the
        // enum constants changes the format.
        buffer.putInt(mLogicalItemType.ordinal());
        switch (mLogicalItemType) {
            case TEST_ATTRIBUTE_FLAGS:
                buffer.putShort(mAttributeFlagsMask);
                buffer.putShort(mAttributeFlagsValue);
                break;
            case MATCH_CATEGORY:
                buffer.putInt(mCategoryId);
                break;
            case TEXT_SEARCH:
                buffer.putShort(mTextSearchFlags);
                // The two-byte pad fills the flags out to 4 bytes before the string.
                buffer.putShort(mAlignmentDummy);
                SDKString.serializeString(mText, buffer);
                buffer.putInt(mNameListPairs.size());
                for (short nameListPair : mNameListPairs) {
                    buffer.putShort(nameListPair);
                }
                // An odd number of 2-byte entries gets one extra pad short, so the list bytes stay
                // a multiple of 4. For example, 3 entries take 6 bytes plus 2 of padding.
                if ((mNameListPairs.size() % 2 == 0) == false) {
                    buffer.putShort(mAlignmentDummy);
                }
                break;
            case CONSTANT:
                // The boolean goes out as a full int, 1 or 0.
                buffer.putInt(mConstantValue ? 1 : 0);
                break;
            case AND:
            case OR:
            case NOT:
                break;
        }
    }

    @Override
    public int getSerializedSize() {
        // The 4 bytes cover the type ordinal that every kind writes.
        int serializedSize = 4;
        switch (mLogicalItemType) {
            case TEST_ATTRIBUTE_FLAGS:
                serializedSize += 2 * 2;
                break;
            case MATCH_CATEGORY:
                serializedSize += 4;
                break;
            case TEXT_SEARCH:
                // This adds flags and pad (4), the string, the count int (4) and 2 bytes per
                // entry. For 3 entries and a string of s bytes that gives 4+4+s+4+6 = 18+s, and
                // the odd-count pad below makes it 20+s.
                serializedSize += 2 * 2 + SDKString.getSerializedSize(mText) + 4 + mNameListPairs.size()
                        * 2;
                if ((mNameListPairs.size() % 2 == 0) == false)
                    serializedSize += 2;
                break;
            case CONSTANT:
                serializedSize += 4;
                break;
            case AND:
            case OR:
            case NOT:
                break;
        }
        return serializedSize;
    }

    @Override
    protected void deserialize(ByteBuffer buffer) {
        // A tag outside 0..6 makes the values() lookup throw ArrayIndexOutOfBoundsException.
        mLogicalItemType = PoiLogicalItemType.values()[buffer.getInt()];
        switch (mLogicalItemType) {
            case TEST_ATTRIBUTE_FLAGS:
                mAttributeFlagsMask = buffer.getShort();
                mAttributeFlagsValue = buffer.getShort();
                break;
            case MATCH_CATEGORY:
                mCategoryId = buffer.getInt();
                break;
            case TEXT_SEARCH:
                mTextSearchFlags = buffer.getShort();
                // The pad value is stored as read, not checked.
                mAlignmentDummy = buffer.getShort();
                mText = SDKString.deserializeString(buffer);
                // Each entry is 2 bytes, so the count is capped at remaining/2.
                int count = checkCount(buffer.getInt(), buffer, 2);
                mNameListPairs = new ArrayList<Short>(count);
                for (int i = 0; i < count; i++) {
                    mNameListPairs.add(buffer.getShort());
                }
                if ((mNameListPairs.size() % 2 == 0) == false) {
                    // The discarded short keeps the read position aligned with serialize's
                    // odd-count padding.
                    buffer.getShort(); // Read and discard dummy alignment
                }
                break;
            case CONSTANT:
                // Any positive int reads as true; zero and negative values read as false.
                mConstantValue = buffer.getInt() > 0;
                break;
            case AND:
            case OR:
            case NOT:
                break;
        }
    }

    /**
     * This is the same bound as in PoiLogicalExpression: negative counts, or counts needing more
     * than the remaining bytes, throw BufferUnderflowException.
     */
    private static int checkCount(int count, ByteBuffer buffer, int elementSize) {
        if (count < 0 || count > buffer.remaining() / elementSize) {
            throw new BufferUnderflowException();
        }
        return count;
    }

    // Getters and setters
    public PoiLogicalItemType getLogicalItemType() {
        return mLogicalItemType;
    }

    public void setLogicalItemType(PoiLogicalItemType logicalItemType) {
        mLogicalItemType = logicalItemType;
    }

    public short getAttributeFlagsMask() {
        return mAttributeFlagsMask;
    }

    public void setAttributeFlagsMask(short attributeFlagsMask) {
        mAttributeFlagsMask = attributeFlagsMask;
    }

    public short getAttributeFlagsValue() {
        return mAttributeFlagsValue;
    }

    public void setAttributeFlagsValue(short attributeFlagsValue) {
        mAttributeFlagsValue = attributeFlagsValue;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public short getTextSearchFlags() {
        return mTextSearchFlags;
    }

    public void setTextSearchFlags(short textSearchFlags) {
        mTextSearchFlags = textSearchFlags;
    }

    public short getAlignmentDummy() {
        return mAlignmentDummy;
    }

    public void setAlignmentDummy(short alignmentDummy) {
        mAlignmentDummy = alignmentDummy;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public ArrayList<Short> getNameListPairs() {
        return mNameListPairs;
    }

    public void setNameListPairs(ArrayList<Short> nameListPairs) {
        mNameListPairs = nameListPairs;
    }

    public boolean isConstantValue() {
        return mConstantValue;
    }

    public void setConstantValue(boolean constantValue) {
        mConstantValue = constantValue;
    }

    // Members
    private PoiLogicalItemType   mLogicalItemType;
    private short                mAttributeFlagsMask;
    private short                mAttributeFlagsValue;
    private int                  mCategoryId;
    private short                mTextSearchFlags;
    /**
     * The same pad value is written both after the text search flags and after an odd-length list;
     * deserialize overwrites it with the first pad read.
     */
    private short                mAlignmentDummy;
    private String               mText;
    private ArrayList<Short>     mNameListPairs;
    private boolean              mConstantValue;

    /**
     * The declaration order is the wire encoding, because serialize uses ordinal().
     */
    public enum PoiLogicalItemType {
        TEST_ATTRIBUTE_FLAGS, MATCH_CATEGORY, TEXT_SEARCH, CONSTANT, AND, OR, NOT
    }
}
