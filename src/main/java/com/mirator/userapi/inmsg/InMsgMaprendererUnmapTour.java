/*
 * Asks the map renderer to unmap a tour from a display destination, sending the tour handle and
 * the destination as two ints after the InMsg header.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgMaprendererUnmapTour extends InMsg
{
    /**
     * Target tour.
     */
    final int mTourHandle;
    /**
     * Tour display destination.
     */
    final int mTourDestination;

    /**
     * Default constructor
     */
    public InMsgMaprendererUnmapTour(int requestID, int tourHandle, int tourDestination)
    {
        super(InMsgID.MAPRENDERER_UNMAP_TOUR,requestID);

        mTourHandle = tourHandle;
        mTourDestination = tourDestination;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        // The handle is written before the destination; swapping these writes would change the
        // byte layout.
        buffer.putInt(mTourHandle);
        buffer.putInt(mTourDestination);
    }

    @Override
    public int getSerializedSize()
    {
        // 2*Integer.SIZE/8 evaluates as 64/8 = 8 bytes for the two ints.
        return super.getSerializedSize()+
               2*Integer.SIZE/8;
    }
}
