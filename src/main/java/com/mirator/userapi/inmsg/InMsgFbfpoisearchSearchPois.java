/*
 * Carries a POI search request: serialize writes the paging and memory limits, the per-category
 * caps, the area, the category and attribute lists, the filter expression and the preferred
 * country after the inherited header. getSerializedSize must count exactly those bytes, in the
 * same order.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;
import com.mirator.userapi.common.SDKStringList;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgFbfpoisearchSearchPois extends InMsg {
    int mPageSize;
    int mInitialMemorySize;
    int mMaxMemorySize;
    int mMaxPoiResults;
    boolean mbLimitPoisPerCategory;
    ArrayList<Integer> mMaxPoisPerCat;
    SearchArea mArea;
    SDKStringList mCategories;
    SDKStringList mAttributes;
    LogicalExpression mLogicalExpression;
    String mPreferredCountryIso3;

    public InMsgFbfpoisearchSearchPois(int requestID, int pageSize, int initialMemorySize, int maxMemorySize, int maxPoiResults, boolean bLimitPoisPerCategory, ArrayList<Integer> maxPoisPerCat, SearchArea area, ArrayList<String> categories, ArrayList<String> attribute, LogicalExpression logicalExpression, String preferredCountryIso3) {
        super(InMsgID.FBFPOISEARCH_SEARCH_POIS, requestID);

        mPageSize = pageSize;
        mInitialMemorySize = initialMemorySize;
        mMaxMemorySize = maxMemorySize;
        mMaxPoiResults = maxPoiResults;
        mbLimitPoisPerCategory = bLimitPoisPerCategory;
        // Kept by reference, and it must be non-null with no null entries, because serialize
        // unboxes each one.
        mMaxPoisPerCat = maxPoisPerCat;
        mArea = area;
        mCategories = new SDKStringList(categories);
        mAttributes = new SDKStringList(attribute);
        mLogicalExpression = logicalExpression;
        mPreferredCountryIso3 = preferredCountryIso3;
    }

    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);

        byteBuffer.putInt(mPageSize);
        byteBuffer.putInt(mInitialMemorySize);
        byteBuffer.putInt(mMaxMemorySize);
        byteBuffer.putInt(mMaxPoiResults);
        // The flag is written as a 4-byte int, 1 or 0, so it counts among the six ints in
        // getSerializedSize.
        byteBuffer.putInt((mbLimitPoisPerCategory)?1:0);
        // The count goes first so the reader knows how many limits follow; an empty list writes
        // only the 0.
        byteBuffer.putInt(mMaxPoisPerCat.size());
        for (Integer integer : mMaxPoisPerCat) {
            byteBuffer.putInt(integer);
        }
        mArea.serialize(byteBuffer);
        mCategories.serialize(byteBuffer);
        mAttributes.serialize(byteBuffer);
        mLogicalExpression.serialize(byteBuffer);
        SDKString.serializeString(mPreferredCountryIso3, byteBuffer);
    }

    @Override
    public int getSerializedSize() {
        // Six ints give 24 bytes, plus 4 per cap; with three caps that is 24 + 12 = 36 bytes
        // before the area.
        return super.getSerializedSize()
                + 4 * 6 + 4 * mMaxPoisPerCat.size()
                + mArea.getSerializedSize()
                + mCategories.getSerializedSize()
                + mAttributes.getSerializedSize()
                + mLogicalExpression.getSerializedSize()
                + SDKString.getSerializedSize(mPreferredCountryIso3);
    }

}
