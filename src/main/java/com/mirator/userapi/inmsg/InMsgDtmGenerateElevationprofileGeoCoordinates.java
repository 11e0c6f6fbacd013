/*
 * Builds an elevation profile request from a list of geographic positions. serialize writes the
 * base message, the EPM_GEOCOORDINATES ordinal as a subtype tag, the position count and each
 * GeoPos, the elevation file list, then the area count and each bounding box. getSerializedSize
 * walks the same parts, so the two totals stay equal.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.SDKStringList;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgDtmGenerateElevationprofileGeoCoordinates extends InMsg {
	ArrayList<GeoPos> mPositions;
	SDKStringList mElevationFiles;
	ArrayList<AABoundingBox> mAreas;
	/**
	 * The subtype tag is sent as its enum ordinal, so reordering the EPMType constants changes the
	 * value on the wire.
	 */
	EPMType mMessageType = EPMType.EPM_GEOCOORDINATES;

	public InMsgDtmGenerateElevationprofileGeoCoordinates(ArrayList<GeoPos> positions)
	{
		super(InMsgID.DTM_GENERATE_ELEVATION_PROFILE);
		mPositions = positions;
		// The plain constructor sends an empty file list and zero areas, so only the positions
		// carry data.
		mElevationFiles = new SDKStringList(new ArrayList<String>());
		mAreas = new ArrayList<AABoundingBox>();
	}
	
	/**
	 * The older form also takes elevation files and areas; areas must be non-null because
	 * serialize reads its size.
	 */
	@Deprecated
	public InMsgDtmGenerateElevationprofileGeoCoordinates(ArrayList<GeoPos> positions,
			ArrayList<String> elevationFiles, ArrayList<AABoundingBox> areas)
	{
		super(InMsgID.DTM_GENERATE_ELEVATION_PROFILE);
		mPositions = positions;
		mElevationFiles = new SDKStringList(elevationFiles);
		mAreas = areas;
	}
	
	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
		bbuff.putInt(mMessageType.ordinal());
		bbuff.putInt(mPositions.size());
		for (GeoPos posIter : mPositions) {
			posIter.serialize(bbuff);
		}
		mElevationFiles.serialize(bbuff);
		bbuff.putInt(mAreas.size());
		for (AABoundingBox bboxIter : mAreas) {
			bboxIter.serialize(bbuff);
		}
	}
	
	@Override
	public int getSerializedSize() {
		int size = super.getSerializedSize();
		size += 12; // mMessageType, positions size, areas size
		for (GeoPos posIter : mPositions) {
			size += posIter.getSerializedSize();
		}
		size += mElevationFiles.getSerializedSize();
		for (AABoundingBox bboxIter : mAreas) {
			size += bboxIter.getSerializedSize();
		}
		return size;
	}
}
