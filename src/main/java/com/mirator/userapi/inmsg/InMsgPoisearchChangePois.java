/*
 * Sends a list of POIs whose state is to change: serialize writes the header, the list size as an
 * int, then each Poi in list order, and getSerializedSize mirrors that by adding each Poi's own
 * size.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.Poi;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgPoisearchChangePois extends InMsg
{
    /**
     * List of POI data whose state is to be changed
     */
    private ArrayList<Poi> mChanges;

    public InMsgPoisearchChangePois(ArrayList<Poi> change)

    {
        super(InMsgID.POISEARCH_CHANGE_POIS);

        // The list is stored by reference and getChanges returns that same object, so edits made
        // through either side change what is serialized.
        mChanges = change;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);

        buffer.putInt(mChanges.size());
        for(Poi o:mChanges)
        {
            o.serialize(buffer);
        }
    }

    @Override
    public int getSerializedSize()
    {
        int size = super.getSerializedSize() +
        		   1*Integer.SIZE/8;

        for (Poi p: mChanges)
        {
        	size += p.getSerializedSize();
        }

        return size;
    }
    
    public ArrayList<Poi> getChanges()
    {
    	return mChanges;
    }
}
