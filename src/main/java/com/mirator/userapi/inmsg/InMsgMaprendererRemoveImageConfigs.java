/*
 * Builds the request that asks the map renderer to remove image configs by string ID: the
 * constructor wraps the ID list in an SDKStringList, serialize writes the InMsg header followed by
 * that list, and getSerializedSize adds the list's own size to the header's.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKStringList;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgMaprendererRemoveImageConfigs extends InMsg
{
    /**
     *  IDs of imageconfigs to be removed.
     */
    SDKStringList mImageConfigIds;

    /**
     * Default constructor
     */
    public InMsgMaprendererRemoveImageConfigs( int requestID, ArrayList<String> ids )
    {
        super( InMsgID.MAPRENDERER_REMOVE_IMAGE_CONFIGS, requestID);

        mImageConfigIds = new SDKStringList(ids);
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        mImageConfigIds.serialize(buffer);
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize()+
               mImageConfigIds.getSerializedSize();
    }
}
