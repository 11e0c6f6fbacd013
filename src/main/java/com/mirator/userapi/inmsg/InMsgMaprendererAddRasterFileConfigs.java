/*
 * Sends raster file configurations as a 4-byte count and then each RasterFileCfg's bytes in list
 * order; the size method walks the same list and adds 4 for the count.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.RasterFileCfg;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Add raster file configurations as as array of structures 
 *
 */
public class InMsgMaprendererAddRasterFileConfigs extends InMsg {
	
	ArrayList<RasterFileCfg> mRasterFileConfigs;

	/**
	 * Keeps the caller's list itself, so adding to it before serialize also changes the count and
	 * the size.
	 */
	public InMsgMaprendererAddRasterFileConfigs(final int requestId, final ArrayList<RasterFileCfg> rasterFileConfigs) {
		super(InMsgID.MAPRENDERER_ADD_RASTER_FILE_CONFIGS, requestId);
		mRasterFileConfigs = rasterFileConfigs;
	}
	
	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
	
		buffer.putInt(mRasterFileConfigs.size());
		for (RasterFileCfg cfg : mRasterFileConfigs) {
			cfg.serialize(buffer);
		}
	}

	@Override
	public int getSerializedSize() {
		int size = super.getSerializedSize() + 4;
		for (RasterFileCfg cfg : mRasterFileConfigs) {
			size += cfg.getSerializedSize();
		}
		return size;
	}
}
