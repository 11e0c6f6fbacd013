/*
 * Asks the map renderer to unmap a route or GPX track; the target is an ExtendedRouteHandle whose
 * own serialize and getSerializedSize follow the InMsg header's.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.ExtendedRouteHandle;

import java.nio.ByteBuffer;

public class InMsgMaprendererUnmapRouteOrGpxTrack extends InMsg
{
    /**
     * Target route or gpxtrack.
     */

    final ExtendedRouteHandle mExtendedRouteHandle;

    /**
     * Default constructor
     */
    public InMsgMaprendererUnmapRouteOrGpxTrack(int requestID, ExtendedRouteHandle extendedRouteHandle)
    {
        super(InMsgID.MAPRENDERER_UNMAP_ROUTE_OR_GPXTRACK,requestID);

        // Kept by reference and must be non-null, since both serialize and getSerializedSize call
        // into it.
        mExtendedRouteHandle = extendedRouteHandle;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        mExtendedRouteHandle.serialize(buffer);
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize()+
                mExtendedRouteHandle.getSerializedSize();
    }
}
