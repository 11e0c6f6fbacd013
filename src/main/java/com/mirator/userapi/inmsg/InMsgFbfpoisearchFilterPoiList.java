/*
 * Builds a request to filter the POI list of a route session, writing the base message, the
 * categories as an SDKStringList, then the logical expression.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKStringList;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgFbfpoisearchFilterPoiList extends InMsg {
	
	SDKStringList mCategories;
	LogicalExpression mLogicalExpression;
	
	public InMsgFbfpoisearchFilterPoiList(int routeSessionHandle, ArrayList<String> categories,
			LogicalExpression logicalExpression) {
		super(InMsgID.FBFPOISEARCH_FILTER_POI_LIST, routeSessionHandle);
		// Wrapped once at construction; both serialize and getSerializedSize use this wrapper.
		mCategories = new SDKStringList(categories);
		// Must be non-null, as both methods call into it.
		mLogicalExpression = logicalExpression;
	}
	
	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
		
		mCategories.serialize(bbuff);
		mLogicalExpression.serialize(bbuff);
	}
	
	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() +
				mCategories.getSerializedSize() +
				mLogicalExpression.getSerializedSize();
	}
}
