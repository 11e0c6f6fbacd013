/*
 * Describes a polyline primitive configuration and converts it to and from a ByteBuffer. serialize
 * writes the shared PrimitiveCfg header first, then five ints (cap ordinal, color, join ordinal,
 * width, pattern count) and the pattern values. deserialize reads the same fields in the same
 * order, and getSerializedSize has to stay in step with both.
 */
package com.mirator.userapi.common;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * PolyLine {@link com.mirator.userapi.common.PrimitiveCfg}
 */
public class PolylineCfg extends PrimitiveCfg {
    /**
     * Constant order is the wire encoding: the ordinal is written and read back through values(),
     * so reordering or inserting constants changes the format.
     */
    public enum LineCap {
        LINE_CAP_NONE, LINE_CAP_ROUND
    }
    
    public enum LineJoin {
        LINE_JOIN_NONE, LINE_JOIN_ROUND, LINE_JOIN_MITER
    }
    
    /**
     * None of these fields has an initializer; an initializer would run after the superclass
     * constructor and overwrite anything set during it.
     */
    private LineCap mCap;
    private int mColor;
    private LineJoin mJoin;
    private int mWidth;
    private int[] mPattern;
    
    public PolylineCfg(ByteBuffer buffer) {
        super(buffer);
    }
    
    public PolylineCfg(int ptid, boolean antialias, boolean renderEnabled, int pass,
            SDKInterval mapResRange, int layoutId, int layoutPriority, int renderPriority,
            ArrayList<MapElementType> elementTypes, LineCap cap, int color, LineJoin join,
            int width, int[] pattern) {
        super(Type.PCT_POLYLINE, ptid, antialias, renderEnabled, pass, mapResRange, layoutId,
                layoutPriority, renderPriority, elementTypes);
        mCap = cap;
        mColor = color;
        mJoin = join;
        mWidth = width;
        mPattern = pattern;
    }
    
    @Override
    public void serialize(ByteBuffer buffer) {
        super.serialize(buffer);
        buffer.putInt(mCap.ordinal());
        buffer.putInt(mColor);
        buffer.putInt(mJoin.ordinal());
        buffer.putInt(mWidth);
        buffer.putInt(mPattern.length);
        for (int element : mPattern) {
            buffer.putInt(element);
        }
    }
    
    @Override
    public int getSerializedSize() {
        // Five ints of fixed fields plus one per pattern entry; a 3-entry pattern adds 4 * (5 + 3)
        // = 32 bytes to the header size.
        return super.getSerializedSize() + Integer.SIZE / 8 * (5 + mPattern.length);
    }
    
    @Override
    protected void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        // An ordinal outside the enum makes values()[...] throw ArrayIndexOutOfBoundsException.
        mCap = LineCap.values()[buffer.getInt()];
        mColor = buffer.getInt();
        mJoin = LineJoin.values()[buffer.getInt()];
        mWidth = buffer.getInt();
        int length = readElementCount(buffer);
        mPattern = new int[length];
        for (int i = 0; i < length; i++) {
            mPattern[i] = buffer.getInt();
        }
    }
    
    /**
     * Rejects a negative count or one larger than the ints left in the buffer (with 12 bytes
     * remaining, anything above 3), so no oversized array is allocated before the reads would fail
     * anyway.
     */
    private static int readElementCount(ByteBuffer buffer) {
        int length = buffer.getInt();
        if (length < 0 || length > buffer.remaining() / (Integer.SIZE / 8)) {
            throw new BufferUnderflowException();
        }
        return length;
    }
    
    public LineCap getCap() {
        return mCap;
    }
    
    public void setCap(LineCap cap) {
        mCap = cap;
    }
    
    public int getColor() {
        return mColor;
    }
    
    public void setColor(int color) {
        mColor = color;
    }
    
    public LineJoin getJoin() {
        return mJoin;
    }
    
    public void setJoin(LineJoin join) {
        mJoin = join;
    }
    
    public int getWidth() {
        return mWidth;
    }
    
    public void setWidth(int width) {
        mWidth = width;
    }
    
    /**
     * Returns the stored array itself, so edits through it change what serialize writes.
     */
    public int[] getPattern() {
        return mPattern;
    }
    
    public void setPattern(int[] pattern) {
        mPattern = pattern;
    }
    
}
