/*
 * Builds the request that configures map data with a set of buffer limits and the maximum numbers
 * of maneuver and direction arrows. The BufferLimits object serializes itself right after the
 * header, and the two maximums follow as 4-byte ints. The size is the header plus the size
 * BufferLimits reports plus 8.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.BufferLimits;

import java.nio.ByteBuffer;

public class InMsgMapdataConfigure   extends InMsg{

    BufferLimits mBufferLimits;
    int mMaxManeuverArrowAmount;
    int mMaxDirectionArrowAmount;

    /**
     * bufferLimits must be non-null, since serialize and getSerializedSize both call into it.
     */
    public InMsgMapdataConfigure( BufferLimits bufferLimits, int maxManeuverArrowAmount, int maxDirectionArrowAmount) {
        super(InMsgID.MAPDATA_CONFIGURE);
        mBufferLimits = bufferLimits;
        mMaxManeuverArrowAmount = maxManeuverArrowAmount;
        mMaxDirectionArrowAmount = maxDirectionArrowAmount;
    }

    @Override
    public void serialize(ByteBuffer buf) {
        super.serialize(buf);
        mBufferLimits.serialize(buf);
        buf.putInt(mMaxManeuverArrowAmount);
        buf.putInt(mMaxDirectionArrowAmount);
    };

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize()
                +mBufferLimits.getSerializedSize()
                + 4 * 2;
    };
}
