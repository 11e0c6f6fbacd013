/*
 * Builds the map renderer request that removes primitive configs by int handle; serialize writes
 * the InMsg header and then the handle array through writeIntArray.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgMaprendererRemovePrimitiveConfigs extends InMsg
{
    /**
     *  List of primitiveconfig handles to remove.
     */
    int[] mPrimitiveCfgIds;

    /**
     * Default constructor
     */
    public InMsgMaprendererRemovePrimitiveConfigs(int requestId, int[] primitives )
    {
        super( InMsgID.MAPRENDERER_REMOVE_PRIMITIVE_CONFIGS, requestId );
        mPrimitiveCfgIds = primitives;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        writeIntArray(mPrimitiveCfgIds,buffer);
    }

    @Override
    public int getSerializedSize()
    {
        // Each handle is counted as Integer.SIZE/8 = 4 bytes, so three handles add 12 bytes to the
        // header size.
        return super.getSerializedSize()+
               Integer.SIZE/8*mPrimitiveCfgIds.length;
    }
}
