/*
 * Builds a request that starts bearing along a track and carries a single flag.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/** Start bearing along a track.
 */
public class InMsgTrackbearingStart extends InMsg
{
    boolean mSourceDirection;

    public InMsgTrackbearingStart(int requestId, boolean sourceDirection)
    {
        super(InMsgID.TRACKBEARING_START, requestId);
        mSourceDirection = sourceDirection;
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize() + 4;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        // The flag is sent as a 4-byte int, 1 for true and 0 for false, which is the 4 added in
        // getSerializedSize.
        buffer.putInt(mSourceDirection ? 1 : 0);
    }
}
