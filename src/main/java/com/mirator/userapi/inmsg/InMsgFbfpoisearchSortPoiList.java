/*
 * Wraps a comparison expression into a sort request for the POI list. serialize writes the
 * expression right after the inherited header, and getSerializedSize adds the expression's size to
 * the header size, so the two must stay in step.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgFbfpoisearchSortPoiList extends InMsg {
    ComparisonExpression mComparisonExpression;

    public InMsgFbfpoisearchSortPoiList(int requestID, ComparisonExpression comparisonExpression) {
        super(InMsgID.FBFPOISEARCH_SORT_POI_LIST, requestID);
        mComparisonExpression = comparisonExpression;
    }

    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);
        mComparisonExpression.serialize(byteBuffer);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + mComparisonExpression.getSerializedSize();
    }
}
