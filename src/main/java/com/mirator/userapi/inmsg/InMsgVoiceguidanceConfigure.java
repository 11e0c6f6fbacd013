/*
 * Builds a request that passes voice guidance the root path of its configuration files, encoded
 * after the base header by SDKString.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

/** Configure voice guidance with the path to the configuration files.
 */
public class InMsgVoiceguidanceConfigure extends InMsg
{
    String mConfigRootPath;

    public InMsgVoiceguidanceConfigure(int requestId, String configRootPath)
    {
        super(InMsgID.VOICEGUIDANCE_CONFIGURE, requestId);
        mConfigRootPath = configRootPath;
    }

    @Override
    public int getSerializedSize()
    {
        // SDKString supplies both the size and the bytes of the path, which keeps the two methods
        // consistent.
        return super.getSerializedSize() + SDKString.getSerializedSize(mConfigRootPath);
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        SDKString.serializeString(mConfigRootPath, buffer);
    }
}
