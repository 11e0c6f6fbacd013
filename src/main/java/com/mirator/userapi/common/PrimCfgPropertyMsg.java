/*
 * Carries one property change for a set of primitive configurations: the property, an index, the
 * target config ids, value arrays of each data kind and a string list. serialize writes the
 * property ordinal and the index, then the id, int and unsigned arrays through
 * InMsg.writeIntArray. It follows them with the nested int lists as an outer count plus one array
 * each, the booleans as 1/0 ints, and the string list last. deserialize reads everything back in
 * that order and expects each array as a count followed by that many ints.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;
import com.mirator.userapi.InMsg;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PrimCfgPropertyMsg extends AbstractInOutMsgStruct {
    private PrimitiveCfg.Property mProperty;
    private int mIndex;
    private int[] mPrimitiveConfigIds;
    private int[] mIntValues;
    private int[] mUIntValues;
    private int[][] mIntListValues;
    private boolean[] mBoolValues;
    private SDKStringList mStringValues;

    /**
     * Leaves every field null; all of them must be set before serialize or getSerializedSize is
     * called.
     */
    public PrimCfgPropertyMsg() {

    }

    public PrimCfgPropertyMsg(ByteBuffer buffer) {
        super(buffer);
    }


    public PrimCfgPropertyMsg(PrimitiveCfg.Property property, int index, int[] primitiveConfigIds,
                            int[] intValues, int[] uIntValues, int[][] intListValues,
                            boolean[] boolValues, SDKStringList stringValues) {
        mProperty = property;
        mIndex = index;
        mPrimitiveConfigIds = primitiveConfigIds;
        mIntValues = intValues;
        mUIntValues = uIntValues;
        mIntListValues = intListValues;
        mBoolValues = boolValues;
        mStringValues = stringValues;
    }

    @Override
    public void serialize(ByteBuffer buffer) {
        buffer.putInt(mProperty.ordinal());
        buffer.putInt(mIndex);
        InMsg.writeIntArray(mPrimitiveConfigIds, buffer);
        InMsg.writeIntArray(mIntValues, buffer);
        InMsg.writeIntArray(mUIntValues, buffer);
        // Only the outer count is written here; each inner list then brings its own count through
        // writeIntArray.
        buffer.putInt(mIntListValues.length);
        for (int[] intListValue : mIntListValues) {
            InMsg.writeIntArray(intListValue, buffer);
        }

        buffer.putInt(mBoolValues.length);
        for (boolean boolValue : mBoolValues) {
            buffer.putInt(boolValue ? 1 : 0);
        }

        mStringValues.serialize(buffer);
    }

    @Override
    public int getSerializedSize() {
        // property, index and the five array lengths
        int size = 7 * 4
                + (mPrimitiveConfigIds.length + mIntValues.length + mUIntValues.length
                + mIntListValues.length + mBoolValues.length) * 4;
        // The per-array term above already includes one count per inner list
        // (mIntListValues.length); this loop adds their elements. Example: ids {1,2}, no int or
        // unsigned values, one list {5,6,7} and one boolean give 28 + 4 * 4 + 3 * 4 = 56 bytes
        // before the string list.
        for (int[] intListValue : mIntListValues) {
            size += intListValue.length * 4;
        }
        size += mStringValues.getSerializedSize();
        return size;
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        // Ordinal lookup; an unknown value throws ArrayIndexOutOfBoundsException before anything
        // else is read.
        mProperty = PrimitiveCfg.Property.values()[buffer.getInt()];
        mIndex = buffer.getInt();
        int length = readElementCount(buffer);
        mPrimitiveConfigIds = new int[length];
        for (int i = 0; i < length; i++) {
            mPrimitiveConfigIds[i] = buffer.getInt();
        }
        length = readElementCount(buffer);
        mIntValues = new int[length];
        for (int i = 0; i < length; i++) {
            mIntValues[i] = buffer.getInt();
        }
        length = readElementCount(buffer);
        mUIntValues = new int[length];
        for (int i = 0; i < length; i++) {
            mUIntValues[i] = buffer.getInt();
        }
        length = readElementCount(buffer);
        mIntListValues = new int[length][];
        for (int i = 0; i < length; i++) {
            // Each inner list has its own count, checked against the remaining bytes the same way
            // as the outer ones.
            int element = readElementCount(buffer);
            mIntListValues[i] = new int[element];
            for (int j = 0; j < element; j++) {
                mIntListValues[i][j] = buffer.getInt();
            }
        }
        length = readElementCount(buffer);
        mBoolValues = new boolean[length];
        for (int i = 0; i < length; i++) {
            // Any nonzero int reads as true, matching the 1/0 written by serialize.
            mBoolValues[i] = (buffer.getInt() != 0);
        }

        // Read last, mirroring serialize, so the buffer position ends just after the string list.
        mStringValues = new SDKStringList(buffer);
    }

    /**
     * Negative counts, or counts above remaining bytes / 4, throw BufferUnderflowException before
     * any array is allocated.
     */
    private static int readElementCount(ByteBuffer buffer) {
        int length = buffer.getInt();
        if (length < 0 || length > buffer.remaining() / (Integer.SIZE / 8)) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    public PrimitiveCfg.Property getProperty() {
        return mProperty;
    }

    public void setProperty(PrimitiveCfg.Property property) {
        mProperty = property;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int[] getPrimitiveConfigIds() {
        return mPrimitiveConfigIds;
    }

    public void setPrimitiveConfigIds(int[] primitiveConfigIds) {
        mPrimitiveConfigIds = primitiveConfigIds;
    }

    public int[] getIntValues() {
        return mIntValues;
    }

    public void setIntValues(int[] intValues) {
        mIntValues = intValues;
    }

    public int[] getUIntValues() {
        return mUIntValues;
    }

    public void setUIntValues(int[] UIntValues) {
        mUIntValues = UIntValues;
    }

    /**
     * Returns the stored nested array itself, not a copy.
     */
    public int[][] getIntListValues() {
        return mIntListValues;
    }

    public void setIntListValues(int[][] intListValues) {
        mIntListValues = intListValues;
    }

    public boolean[] getBoolValues() {
        return mBoolValues;
    }

    public void setBoolValues(boolean[] boolValues) {
        mBoolValues = boolValues;
    }

    public SDKStringList getStringValues() {
        return mStringValues;
    }

    public void setStringValues(SDKStringList stringValues) {
        mStringValues = stringValues;
    }
}
