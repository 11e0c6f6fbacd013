/*
 * Requests POI data from an existing POI list, chosen by list handle and a start and end index;
 * the three ints follow the InMsg header in that order, and the getters return them unchanged.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgPoisearchAccessPoiList extends InMsg
{
    /**
     * Handle of the PoiList
     */
    private int mListHandle;
    /**
     * Start index of the returned poi data 
     */
    private int mStartIndex;
    /**
     * End index of the returned poi data
     */
    private int mEndIndex;

    public InMsgPoisearchAccessPoiList(int listHandle, int startIndex, int endIndex)
                    
    {
        // Uses the InMsg constructor without a request ID, unlike the create, destroy-list,
        // filter, search and sort messages.
        super(InMsgID.POISEARCH_ACCESS_POI_LIST);

        mListHandle = listHandle;
        mStartIndex = startIndex;
        mEndIndex = endIndex;
    }
    
    public int getStartIndex()
    {
    	return mStartIndex;
    }
    
    public int getEndIndex()
    {
    	return mEndIndex;
    }
    
    public int getListHandle()
    {
    	return mListHandle;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        buffer.putInt(mListHandle);
        buffer.putInt(mStartIndex);
        buffer.putInt(mEndIndex);
    }

    @Override
    public int getSerializedSize()
    {
        // Three ints of Integer.SIZE/8 = 4 bytes each, so 12 bytes beyond the header, one per
        // putInt in serialize.
        return super.getSerializedSize() +
        		(1*Integer.SIZE/8 +   //listhandle
     			 1*Integer.SIZE/8 +   //mStartIndex
     			 1*Integer.SIZE/8);  //mEndIndex;
    }
}
