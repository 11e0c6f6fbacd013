/*
 * Builds a request to create a POI list for a route session, filtered by categories, two kinds of
 * areas and a logical expression. serialize writes the base message, the category list, the count
 * and elements of the MrArea list, the count and elements of the PuvArea list, then the
 * expression.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKStringList;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgFbfpoisearchCreatePoiList extends InMsg {
	
	SDKStringList mCategories;
	ArrayList<MrArea> mAreasMr;
	ArrayList<PuvArea> mAreasPuv;
	LogicalExpression mLogicalExpression;

	public InMsgFbfpoisearchCreatePoiList(int routeSessionHandle, ArrayList<String> categories,
			ArrayList<MrArea> areasMr, ArrayList<PuvArea> areasPuv, 
			LogicalExpression logicalExpression) {
		super(InMsgID.FBFPOISEARCH_CREATE_POI_LIST, routeSessionHandle);
		mCategories = new SDKStringList(categories);
		mAreasMr = areasMr;
		mAreasPuv = areasPuv;
		mLogicalExpression = logicalExpression;
	}

	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
		
		mCategories.serialize(bbuff);
		
		bbuff.putInt(mAreasMr.size());
		for (MrArea iter : mAreasMr) {
			iter.serialize(bbuff);
		}
		
		bbuff.putInt(mAreasPuv.size());
		for (PuvArea iter : mAreasPuv) {
			iter.serialize(bbuff);
		}
		
		mLogicalExpression.serialize(bbuff);
	}
	
	@Override
	public int getSerializedSize() {
		// Sums the same parts that serialize writes, in a different order; only the total matters,
		// so any part added to serialize must be added here too.
		int size = super.getSerializedSize();
		
		size += 4 + 4; // mAreasMr.size() and mAreasPuv.size()
		size += mCategories.getSerializedSize();
		size += mLogicalExpression.getSerializedSize();
		
		for (MrArea iter : mAreasMr) {
			size += iter.getSerializedSize();
		}
		for (PuvArea iter : mAreasPuv) {
			size += iter.getSerializedSize();
		}
		
		return size;
	}

}
