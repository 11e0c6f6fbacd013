package com.mirator.userapi.inmsg;

import com.mirator.userapi.IInMsgStruct;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

//Configure map data POI retrieval.
public class MapDataPoiConfig implements IInMsgStruct
{
    //The unique identifier of the POI category to retrieve (a.k.a. category
    //ID).
    public short mCategoryId;

    //If the retrieval priority is non-zero, this field describes at which map
    //resolution levels the POIs of category CategoryID shall be retrieved. The
    //retrieval is performed for the map resolution range
    //[2^(GridUnitPower - 1), 2^GridUnitPower).
    public short mGridUnitPower;

    //A higher value represents a higher priority, while 0 means that POIs of
    //this category will never be retrieved.
    public int mRetrievalPriority;

    //Unique name of the corresponding category as well as of the corresponding
    //POI symbol in a skin or pictogram table.
    public String mCategoryName;

    public MapDataPoiConfig(
        short categoryId,
        short gridUnitPower,
        int retrievalPriority,
        String categoryName)
    {
        mCategoryId = categoryId;
        // For example, a grid unit power of 10 selects resolutions from 512 up to, but not
        // including, 1024.
        mGridUnitPower = gridUnitPower;
        mRetrievalPriority = retrievalPriority;
        mCategoryName = categoryName;
    }

    @Override
    public int getSerializedSize()
    {
        int size = 0;
        // The fixed part is category id and grid unit power as shorts and priority as an int,
        // followed by the name string.
        size += (2 + 2 + 4);
        size += SDKString.getSerializedSize(mCategoryName);
        return size;
    }

    @Override
    public void serialize(ByteBuffer bb)
    {
        bb.putShort(mCategoryId);
        bb.putShort(mGridUnitPower);
        bb.putInt(mRetrievalPriority);
        SDKString.serializeString(mCategoryName, bb);
    }
}
