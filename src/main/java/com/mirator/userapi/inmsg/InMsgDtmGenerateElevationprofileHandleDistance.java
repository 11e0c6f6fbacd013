package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.SDKStringList;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Builds an elevation profile request for a route session, carrying a route type, distance,
 * session handle and length, offset and position-count values. serialize writes the base message,
 * the EPM_HANDLE_DISTANCE tag and six more ints, the elevation file list, then the area count and
 * each bounding box.
 */
public class InMsgDtmGenerateElevationprofileHandleDistance extends InMsg {
	EPMRType mRouteType;
	int mDistance;
	int mRouteSessionHandle;
	int mMaxLength;
	int mOffset;
	int mMaxPositionCnt;
	SDKStringList mElevationFiles;
	ArrayList<AABoundingBox> mAreas;
	/**
	 * This class shares the DTM_GENERATE_ELEVATION_PROFILE message id with the geocoordinate
	 * variant; this ordinal is what tells the two apart in the stream.
	 */
	EPMType mMessageType = EPMType.EPM_HANDLE_DISTANCE;

	public InMsgDtmGenerateElevationprofileHandleDistance(EPMRType routeType,
			int distance,
			int routeSessionHandle,
			int maxLength,
			int offset,
			int maxPositionCnt,
			ArrayList<String> elevationFiles,
			ArrayList<AABoundingBox> areas)
	{
		super(InMsgID.DTM_GENERATE_ELEVATION_PROFILE);
		mRouteType = routeType;
		mDistance = distance;
		mRouteSessionHandle = routeSessionHandle;
		mMaxLength = maxLength;
		mOffset = offset;
		mMaxPositionCnt = maxPositionCnt;
		mElevationFiles = new SDKStringList(elevationFiles);
		mAreas = areas;
	}

	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
		bbuff.putInt(mMessageType.ordinal());
		// mRouteType must be non-null, since its ordinal is written here.
		bbuff.putInt(mRouteType.ordinal());
		bbuff.putInt(mDistance);
		bbuff.putInt(mRouteSessionHandle);
		bbuff.putInt(mMaxLength);
		bbuff.putInt(mOffset);
		bbuff.putInt(mMaxPositionCnt);
		mElevationFiles.serialize(bbuff);
		bbuff.putInt(mAreas.size());
		for (AABoundingBox bboxIter : mAreas) {
			bboxIter.serialize(bbuff);
		}
	}
	
	@Override
	public int getSerializedSize() {
		int size = super.getSerializedSize();
		size += 4 * 8; // mMessageType, mRouteType, mDistance, mRouteSessionHandle, mMaxLength, mOffset, mMaxPositionCnt, areas size
		size += mElevationFiles.getSerializedSize();
		for (AABoundingBox bboxIter : mAreas) {
			size += bboxIter.getSerializedSize();
		}
		return size;
	}
}
