/*
 * Builds the request that asks the map renderer to remove raster file configs by string ID; the
 * IDs are wrapped in an SDKStringList that is written right after the InMsg header and sized by
 * its own getSerializedSize.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKStringList;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgMaprendererRemoveRasterFileConfigs extends InMsg
{
    /**
     *  IDs of raster file configs to be removed.
     */
    SDKStringList mRasterFileConfigIds;

    /**
     * Default constructor
     */
    public InMsgMaprendererRemoveRasterFileConfigs( int requestID, ArrayList<String> ids )
    {
        super( InMsgID.MAPRENDERER_REMOVE_RASTER_FILE_CONFIGS, requestID);

        // serialize and getSerializedSize both call into this list, so it is built once here and
        // used by both.
        mRasterFileConfigIds = new SDKStringList(ids);
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        mRasterFileConfigIds.serialize(buffer);
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize()+
               mRasterFileConfigIds.getSerializedSize();
    }
}
