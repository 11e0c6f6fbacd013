/*
 * Filters an existing POI list by category: serialize writes the InMsg header, the list handle,
 * the category count followed by each category ID as an int, and then the PoiLogicalExpression.
 * getSerializedSize adds the same terms, and the getters return the stored values and references
 * unchanged.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.PoiLogicalExpression;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgPoisearchFilterPoiList extends InMsg
{
    /**
     * Handle of the PoiList
     */
    private int mListHandle;
    /**
     * List of POI categories which are considered by a POI search
     */
    private ArrayList<Integer> mCategoryIds; 
    /**
     * Logical expression to relate category IDs
     */
    private PoiLogicalExpression mLogicalExpression;

    public InMsgPoisearchFilterPoiList(int requestID,
    								   int listHandle,
                                       ArrayList<Integer> categoryIds, 
                                       PoiLogicalExpression logicalExpression)
          
    {
        super(InMsgID.POISEARCH_FILTER_POI_LIST, requestID);

        // The list and expression are stored by reference, not copied, and must be non-null since
        // both serialize and getSerializedSize use them.
        mListHandle = listHandle;
        mCategoryIds = categoryIds;
        mLogicalExpression = logicalExpression;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
 
        buffer.putInt(mListHandle);
        
        buffer.putInt(mCategoryIds.size());
        for(Integer categorie:mCategoryIds)
        {
            buffer.putInt(categorie.intValue());
        }
        
        mLogicalExpression.serialize(buffer);
    }

    @Override
    public int getSerializedSize()
    {
        // Example: 2 category IDs give header + 4 + 4 + 2*32/8 = 8, so 16 bytes plus the
        // expression's size.
        return super.getSerializedSize() +
        	   1*Integer.SIZE/8 + //listhandle
        	   1*Integer.SIZE/8 + //mCategoryIds.size()
        	   mCategoryIds.size()*Integer.SIZE/8 +
        	   mLogicalExpression.getSerializedSize();
    }
    
    public int getListHandle()
    {
    	return mListHandle;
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
