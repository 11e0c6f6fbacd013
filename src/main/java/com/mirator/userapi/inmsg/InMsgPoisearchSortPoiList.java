/*
 * Asks POI search to sort an existing POI list by a PoiSortMode around a GeoPos; serialize writes
 * the header, the list handle, the sort mode as an int and then the position.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.PoiSortMode;

import java.nio.ByteBuffer;

public class InMsgPoisearchSortPoiList extends InMsg
{
    /**
     * Handle of the PoiList
     */
    private int mListHandle;
    /**
     * How the POI list will be sorted
     */
    private PoiSortMode mSortMode;
    /**
     * Position around which the results are sorted
     */
    private GeoPos mGeoPos;

    public InMsgPoisearchSortPoiList(int requestID,
    								 int listHandle,
                                     PoiSortMode sortMode,
                                     GeoPos geoPos)
          
    {
        super(InMsgID.POISEARCH_SORT_POI_LIST, requestID);

        mListHandle = listHandle;
        mSortMode = sortMode;
        // geoPos must be non-null: both serialize and getSerializedSize call into it.
        mGeoPos = geoPos;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        buffer.putInt(mListHandle);
        // The mode is written as the int from getValue(), so the bytes depend only on that value.
        buffer.putInt(mSortMode.getValue());
        mGeoPos.serialize(buffer);
    }

    @Override
    public int getSerializedSize()
    {
        // 2*Integer.SIZE/8 = 8 bytes for handle and mode, plus the position's own size.
        return super.getSerializedSize()+
        		2*Integer.SIZE/8+ //listhandle + mSortMode
     			mGeoPos.getSerializedSize();
    }
    
    public int getListHandle()
    {
    	return mListHandle;
    }
    
    public PoiSortMode getSortMode()
    {
    	return mSortMode;
    }
    
    public GeoPos getGeoPos()
    {
    	return mGeoPos;
    }
}
