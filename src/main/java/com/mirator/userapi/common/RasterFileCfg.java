package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

/**
 * Structure for configuration Raster images. Note that this is not a primitive but a
 * single raster for which a primitive is build.
 *
 */
public class RasterFileCfg extends AbstractInOutMsgStruct {

	private AABoundingBox mArea;
	private String mName;
	private String mPath;
	/**
	 * Create object from serialized data.
	 */
	public RasterFileCfg(ByteBuffer buff){
		super(buff);
	}
	
	public RasterFileCfg(AABoundingBox area, String name, String path) {
		mArea = area;
		mName = name;
		mPath = path;
	}
	
	@Override
	public void serialize(ByteBuffer buff) {
		// The order is area, then name, then path, with no field tags, so deserialize must read in
		// exactly this order. A null area throws here.
		mArea.serialize(buff);
		SDKString.serializeString(mName, buff);
		SDKString.serializeString(mPath, buff);
	}

	@Override
	public int getSerializedSize() {
		return mArea.getSerializedSize() + 
				SDKString.getSerializedSize(mName) +
				SDKString.getSerializedSize(mPath);
	}

	@Override
	protected void deserialize(ByteBuffer buff) {
		// The bounding box reads its own bytes first, which leaves the buffer positioned at the
		// name string.
		mArea = new AABoundingBox(buff);
		mName = SDKString.deserializeString(buff);
		mPath = SDKString.deserializeString(buff);
	}

	public AABoundingBox getArea() {
		return mArea;
	}

	public void setArea(AABoundingBox area) {
		mArea = area;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		mPath = path;
	}
	
	

}
