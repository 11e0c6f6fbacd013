/*
 * Decodes a draw result from a ByteBuffer after the base OutMsg fields. The result is a data area
 * box, a progressive flag, and three length-prefixed int arrays for loaded tiles, missed tiles and
 * raster coverage, read in that order. getSerializedSize recomputes the byte count from the
 * decoded array lengths, and the nested Creator builds one from a buffer through IOutMsgCreator.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.AABoundingBox;

import java.nio.ByteBuffer;

public class OutMsgMaprendererDrawMapSuccess extends OutMsg
{
    private final AABoundingBox mDataArea = new AABoundingBox();
    private boolean mIsProgressive;
    private int[] mLoadedTiles;
    private int[] mMissedTiles;
    private int[] mRasterCoverage;

    protected OutMsgMaprendererDrawMapSuccess(final ByteBuffer _buffer)
    {
        deserialize(_buffer);
    }

    @Override
    public void deserialize(final ByteBuffer _buffer)
    {
        super.deserialize(_buffer);

        mDataArea.deserialize(_buffer);
        mIsProgressive = _buffer.getInt() != 0;

        // Each array is a 4-byte count followed by that many ints; a count of 3 consumes 4 + 12 =
        // 16 bytes. A count of 0 yields an empty array, and a negative count makes the array
        // allocation throw NegativeArraySizeException.
        final int loadedTilesLen = _buffer.getInt();

        mLoadedTiles = new int[loadedTilesLen];
        for (int loadedTileIdx = 0; loadedTileIdx < loadedTilesLen; loadedTileIdx++)
        {
            mLoadedTiles[loadedTileIdx] = _buffer.getInt();
        }

        final int missedTilesLen = _buffer.getInt();
        mMissedTiles = new int[missedTilesLen];
        for (int missedTileIdx = 0; missedTileIdx < missedTilesLen; missedTileIdx++)
        {
            mMissedTiles[missedTileIdx] = _buffer.getInt();
        }

        final int rasterCoverageLen = _buffer.getInt();
        mRasterCoverage = new int[rasterCoverageLen];
        for (int rasterCoverageIdx = 0; rasterCoverageIdx < rasterCoverageLen; rasterCoverageIdx++)
        {
            mRasterCoverage[rasterCoverageIdx] = _buffer.getInt();
        }
    }

    @Override
    public int getSerializedSize()
    {
        // The size mirrors the read order. With arrays of 2, 0 and 1 entries, the part after the
        // box is 4 + (4 + 8) + (4 + 0) + (4 + 4) = 28 bytes.
        return super.getSerializedSize() +
                mDataArea.getSerializedSize() +
                4 + // mIsProgressive
                4 + // mLoadedTiles.length
                mLoadedTiles.length * 4 + // mLoadedTiles
                4 + // mMissedTiles.length
                mMissedTiles.length * 4 + // mMissedTiles
                4 + // mRasterCoverage.length
                mRasterCoverage.length * 4;  // mRasterCoverage

    }

    public AABoundingBox getDataArea()
    {
        return mDataArea;
    }

    public boolean isProgressive()
    {
        return mIsProgressive;
    }

    /**
     * The stored array itself is returned, so a caller's writes to it change this message's
     * contents.
     */
    public int[] getLoadedTiles()
    {
        return mLoadedTiles;
    }

    public int[] getMissedTiles()
    {
        return mMissedTiles;
    }

    public static class Creator implements IOutMsgCreator
    {
        @Override
        public OutMsg create(ByteBuffer _buffer)
        {
            return new OutMsgMaprendererDrawMapSuccess(_buffer);
        }
    }
}
