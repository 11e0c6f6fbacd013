/*
 * Pairs a map element type value with a second MapElementType used as its mask. Both travel in
 * message buffers as 16 bytes, value first and mask second.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

/**
 * Pair of a map element type value and its mask
 */
public class MapElementValueMaskPair extends AbstractInOutMsgStruct {

    MapElementType mMapElementType;
    MapElementType mMask;

    /**
     * Constructor
     */
    public MapElementValueMaskPair(ByteBuffer a_buffer) {
        super(a_buffer);
    }

    /**
     * Constructor
     */
    public MapElementValueMaskPair(MapElementType mt, MapElementType mask) {
        // Fresh instances are built from each word, so later changes to mt or mask do not reach
        // this pair.
        mMapElementType = new MapElementType(mt.getData());
        mMask = new MapElementType(mask.getData());
    }

    @Override
    public void serialize(ByteBuffer a_buffer) {
        mMapElementType.serialize(a_buffer);
        mMask.serialize(a_buffer);
    }

    @Override
    public int getSerializedSize() {
        return mMapElementType.getSerializedSize() +
                mMask.getSerializedSize();
    }

    @Override
    protected void deserialize(ByteBuffer a_buffer) {
        // Reads the value and then the mask, the same order serialize writes them in.
        mMapElementType = new MapElementType(a_buffer);
        mMask = new MapElementType(a_buffer);
    }

    public MapElementType getMapElementType() {
        return mMapElementType;
    }

    public MapElementType getMask() {
        return mMask;
    }

}
