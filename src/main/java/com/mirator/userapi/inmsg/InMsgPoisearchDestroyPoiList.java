/*
 * Asks POI search to destroy the POI list with the given handle; the handle is the only payload,
 * written as one int after the InMsg header.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgPoisearchDestroyPoiList extends InMsg
{
    /**
     * Handle of the PoiList
     */
    private int mListHandle;

    public InMsgPoisearchDestroyPoiList(int requestID,
    									int listHandle)                    
    {
        super(InMsgID.POISEARCH_DESTROY_POI_LIST, requestID);

        mListHandle = listHandle;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        buffer.putInt(mListHandle);
    }

    @Override
    public int getSerializedSize()
    {
        // 4 bytes for the handle, matching the single putInt.
        return super.getSerializedSize() +
        		1*Integer.SIZE/8;   //listhandle
    }
    
    public int getListHandle()
    {
    	return mListHandle;
    }
}
