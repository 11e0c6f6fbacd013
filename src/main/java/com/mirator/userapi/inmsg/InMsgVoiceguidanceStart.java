/*
 * Builds a request that starts voice guidance for a guidance session, identified by its handle,
 * together with a configuration id.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/** Start voice guidance for a guidance session.
 */
public class InMsgVoiceguidanceStart extends InMsg
{
    int mGuidanceSessionHandle;
    int mVGConfigId;

    public InMsgVoiceguidanceStart(int requestId, int guidanceSessionHandle, int vgConfigId)
    {
        super(InMsgID.VOICEGUIDANCE_START, requestId);
        mGuidanceSessionHandle = guidanceSessionHandle;
        mVGConfigId = vgConfigId;
    }

    @Override
    public int getSerializedSize()
    {
        // Eight bytes beyond the base header, one 4-byte int per field, matching the two putInt
        // calls in serialize.
        return super.getSerializedSize()
            + 4 // mGuidanceSessionHandle
            + 4; // mVGConfigId
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        buffer.putInt(mGuidanceSessionHandle);
        buffer.putInt(mVGConfigId);
    }
}
