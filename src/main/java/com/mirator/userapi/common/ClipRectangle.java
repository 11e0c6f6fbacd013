/*
 * Carries a rectangle as four ints, x, y, width and height, and moves them to and from a
 * ByteBuffer in that fixed order.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

/**
 * Clip rectangle.
 */

public class ClipRectangle extends AbstractInOutMsgStruct {
    private int mX, mY;
    private int mW, mH;

    public ClipRectangle(ByteBuffer buf) {
        super(buf);
    }
    public ClipRectangle(int x, int y, int w, int h) {
        mX = x;
        mY = y;
        mW = w;
        mH = h;
    }

    @Override
    public void serialize(ByteBuffer buf) {
        buf.putInt(mX);
        buf.putInt(mY);
        buf.putInt(mW);
        buf.putInt(mH);
    }

    /**
     * Reads in the same order serialize writes; changing one order without the other swaps fields
     * on the receiving side.
     */
    @Override
    protected void deserialize(ByteBuffer buf) {
        mX = buf.getInt();
        mY = buf.getInt();
        mW = buf.getInt();
        mH = buf.getInt();
    }
    public int getX() { return mX; }
    public void setX(int x) { this.mX = x; }
    public int getY() { return mY; }
    public void setY(int y) { this.mY = y; }
    public int getW() { return mW; }
    public void setW(int w) { this.mW = w; }
    public int getH() { return mH; }
    public void setH(int h) { this.mH = h; }

    @Override
    public int getSerializedSize() {
        // Four ints of four bytes each, matching the four puts in serialize.
        return 4 * 4;
    }
}
