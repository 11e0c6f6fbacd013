/*
 * Runs a POI search with a result limit and a centre position. serialize writes, in order: the
 * InMsg header, the limit, the centre GeoPos, the area count and each PoiSearchArea, the category
 * count and each category ID, the PoiLogicalExpression, and the filter language as an SDKString.
 * getSerializedSize sums the same parts, adding each area's own size in a loop, and the getters
 * hand back the stored values and references.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.PoiLogicalExpression;
import com.mirator.userapi.common.PoiSearchArea;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgPoisearchSearchPois extends InMsg
{
    /**
     * Number of POIs which are returned after POI search
     */
    private int mMaxPoiResults;
    /**
     * Position around which the results are sorted
     */
    private GeoPos mSearchCenter;
    /**
     * List of areas which are considered by a POI search 
     */
    private ArrayList<PoiSearchArea> mSearchAreas;
    /**
     * List of POI categories which are considered by a POI search
     */
    private ArrayList<Integer> mCategoryIds; 
    /**
     * Logical expression to relate category IDs
     */
    private PoiLogicalExpression mLogicalExpression;
    /**
     * Filter language as iso3 string
     */
    private String mFilterLanguageIso3;

    public InMsgPoisearchSearchPois(int requestID,
    								int maxPoiResults, GeoPos searchCenter,
                                    ArrayList<PoiSearchArea> searchAreas,
                                    ArrayList<Integer> categoryIds,
                                    PoiLogicalExpression logicalExpression,
                                    String filterLanguageIso3)           
    {
        super(InMsgID.POISEARCH_SEARCH_POIS, requestID);
        // Each reference argument is stored as given, not copied, and the GeoPos, lists and
        // expression are dereferenced by serialize and getSerializedSize, so none of them may be
        // null.
        mMaxPoiResults = maxPoiResults;
        mSearchCenter = searchCenter;
        mSearchAreas = searchAreas;
        mCategoryIds = categoryIds;
        mLogicalExpression = logicalExpression;
        mFilterLanguageIso3 = filterLanguageIso3;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);

        buffer.putInt(mMaxPoiResults);
        // The centre follows the limit and comes before the area count, so this order fixes where
        // the variable-length area data starts.
        mSearchCenter.serialize(buffer);
        
        buffer.putInt(mSearchAreas.size());
        for(PoiSearchArea area:mSearchAreas)
        {
            area.serialize(buffer);
        }
        
        buffer.putInt(mCategoryIds.size());
        for(Integer categorie:mCategoryIds)
        {
            buffer.putInt(categorie.intValue());
        }
        
        mLogicalExpression.serialize(buffer);
        // The language string is written last, after the expression, through SDKString's static
        // helper; its size is counted by the matching SDKString.getSerializedSize.
        SDKString.serializeString(mFilterLanguageIso3,buffer);
    }

    @Override
    public int getSerializedSize()
    {
        int size;
        // Example: 2 areas and 3 category IDs give header + 4 + 4 + 4 + 12 = 24 bytes of ints plus
        // the centre, expression and string sizes, and the loop then adds both area sizes.
        size = super.getSerializedSize() +
         	   (1*Integer.SIZE/8) + //mMaxPoiResults
        	   (1*Integer.SIZE/8) + //mSearchAreas.size()
        	   (1*Integer.SIZE/8) + //mCategoryIds.size()
        	   (mCategoryIds.size()*Integer.SIZE/8) + //mCategoryIds
        	   mSearchCenter.getSerializedSize() +
        	   mLogicalExpression.getSerializedSize() +
        	   SDKString.getSerializedSize(mFilterLanguageIso3);
        for(PoiSearchArea p:mSearchAreas)
        {
            size+=p.getSerializedSize();
        }
        return size;
    }

    public int getMaxPoiResults()
    {
    	return mMaxPoiResults;
    }
    
    public GeoPos getSearchCenter()
    {
    	return mSearchCenter;
    }
    
    public ArrayList<PoiSearchArea> getSearchAreas()
    {
    	return mSearchAreas;
    }
    
    public ArrayList<Integer> getCategoryIds()
    {
    	return mCategoryIds;
    }
    
    public PoiLogicalExpression getLogicalExpression()
    {
    	return mLogicalExpression;
    }
    
    public String getFilterLanguageIso3()
    {
    	return mFilterLanguageIso3;
    }
}
