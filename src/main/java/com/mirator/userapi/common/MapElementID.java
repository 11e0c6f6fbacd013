/*
 * Identifies a map element by two ints, a map data block and a relative id, and writes them to or
 * reads them from a ByteBuffer in that order. Setters can change both fields, so one instance can
 * be reused for another element.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

public class MapElementID extends AbstractInOutMsgStruct {

    private int mMapDataBlock;
    private int mRelativeId;

    public MapElementID(ByteBuffer bbuffer) {
        super(bbuffer);
    }

    public MapElementID(int mapDataBlock, int relativeId) {
        mMapDataBlock = mapDataBlock;
        mRelativeId = relativeId;
    }

    @Override
    public void serialize(ByteBuffer bbuffer) {
        bbuffer.putInt(mMapDataBlock);
        bbuffer.putInt(mRelativeId);
    }

    @Override
    protected void deserialize(ByteBuffer bbuffer) {
        mMapDataBlock = bbuffer.getInt();
        mRelativeId = bbuffer.getInt();
    }

    public int getMapDataBlock() {
        return mMapDataBlock;
    }

    public void setMapDataBlock(int mapDataBlock) {
        this.mMapDataBlock = mapDataBlock;
    }

    public int getRelativeId() {
        return mRelativeId;
    }

    public void setRelativeId(int relativeId) {
        this.mRelativeId = relativeId;
    }

    @Override
    public int getSerializedSize() {
        // The size is always 8 bytes, one Integer.BYTES for each of the two putInt calls in
        // serialize.
        return 2 * Integer.BYTES;
    }
}
