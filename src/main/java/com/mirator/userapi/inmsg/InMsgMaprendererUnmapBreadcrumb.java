/*
 * Asks the map renderer to unmap one breadcrumb identified by its int handle, written as a single
 * int after the InMsg header.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgMaprendererUnmapBreadcrumb extends InMsg
{
    /**
     * Target breadcrumb.
     */

    final int mBreadcrumbHandle;

    /**
     * Default constructor
     */
    public InMsgMaprendererUnmapBreadcrumb(int requestID, int breadcrumbHandle)
    {
    	super(InMsgID.MAPRENDERER_UNMAP_BREADCRUMB,requestID);

        mBreadcrumbHandle = breadcrumbHandle;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        buffer.putInt(mBreadcrumbHandle);
    }

    @Override
    public int getSerializedSize()
    {
        // One int of Integer.SIZE/8 = 4 bytes, matching the single putInt in serialize.
        return super.getSerializedSize()+
               Integer.SIZE/8;
    }
}
