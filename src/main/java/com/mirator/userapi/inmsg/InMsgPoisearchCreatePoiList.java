/*
 * Creates a POI list from a search over areas and categories. serialize writes the InMsg header,
 * the area count and each PoiSearchArea, the category count and each ID as an int, and finally the
 * PoiLogicalExpression; getSerializedSize adds the same parts, summing areas one by one because
 * each reports its own size. The lists and expression are held by reference and returned as-is by
 * the getters.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.PoiLogicalExpression;
import com.mirator.userapi.common.PoiSearchArea;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgPoisearchCreatePoiList extends InMsg
{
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

    public InMsgPoisearchCreatePoiList(int requestID,
    								   ArrayList<PoiSearchArea> searchAreas,
                                       ArrayList<Integer> categoryIds,
                                       PoiLogicalExpression logicalExpression)
    {
        super(InMsgID.POISEARCH_CREATE_POI_LIST, requestID);
        // None of the three arguments may be null: serialize and getSerializedSize dereference
        // each of them.
        mSearchAreas = searchAreas;
        mCategoryIds = categoryIds;
        mLogicalExpression = logicalExpression;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);

        buffer.putInt(mSearchAreas.size());
        for(PoiSearchArea area:mSearchAreas)
        {
            area.serialize(buffer);
        }
        
        buffer.putInt(mCategoryIds.size());
        for(Integer categorie:mCategoryIds)
        {
            // intValue() unboxes each ID; a null entry in the list throws NullPointerException
            // here.
            buffer.putInt(categorie.intValue());
        }
        
        mLogicalExpression.serialize(buffer);
    }

    @Override
    public int getSerializedSize()
    {
        int size;
        // Example: 2 areas and 3 category IDs give header + 4 + 4 + 3*32/8 = 12 + expression size,
        // and the loop below then adds both area sizes.
        size = super.getSerializedSize() +
         	   (1*Integer.SIZE/8) + //mSearchAreas.size()
        	   (1*Integer.SIZE/8) + //mCategoryIds.size()
        	   (mCategoryIds.size()*Integer.SIZE/8) + //mCategoryIds
        	   mLogicalExpression.getSerializedSize();
        for(PoiSearchArea p:mSearchAreas)
        {
            size+=p.getSerializedSize();
        }
        return size;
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
}
