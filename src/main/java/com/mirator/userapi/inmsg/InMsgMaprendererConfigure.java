/*
 * Configures the map renderer. After the header, serialize writes the raster buffer limits, three
 * fixed cache settings, the resource base directory string, the list of raster base directories
 * and a length-prefixed array of raster type priorities; getSerializedSize adds up the same parts
 * in the same way.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.BufferLimits;
import com.mirator.userapi.common.SDKString;
import com.mirator.userapi.common.SDKStringList;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgMaprendererConfigure extends InMsg {

	private BufferLimits mRasterBufferLimits;
	private int mCloddyCacheMem;
	private int mCloddyCachePageSize;
	private int mCloddyCompressedCacheMem;
	private String mResourceBaseDir;
	private SDKStringList mRasterBaseDirs;
	private int mRasterTypePrioMap[];
	
	public InMsgMaprendererConfigure(String resourceBaseDir, BufferLimits limits, ArrayList<String> rasterBaseDirs, int rasterTypePrioMap[]) {
		super(InMsgID.MAPRENDERER_CONFIGURE);
		mResourceBaseDir = resourceBaseDir;
		mRasterBufferLimits = limits;
		// Fixed at construction rather than taken from arguments: 2, 16 * 1024 = 16384, and 2.
		mCloddyCacheMem = 2;
		mCloddyCachePageSize = 16 * 1024;
		mCloddyCompressedCacheMem = 2;
		mRasterBaseDirs = new SDKStringList(rasterBaseDirs);
		mRasterTypePrioMap = rasterTypePrioMap;
	}
	
	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		mRasterBufferLimits.serialize(buffer);
		
		buffer.putInt(mCloddyCacheMem);
		buffer.putInt(mCloddyCachePageSize);
		buffer.putInt(mCloddyCompressedCacheMem);
	
		SDKString.serializeString(mResourceBaseDir, buffer);
		mRasterBaseDirs.serialize(buffer);
		
		// Length first, then each entry; for example, {2, 0, 1} writes 3, 2, 0, 1 as four ints.
		buffer.putInt(mRasterTypePrioMap.length);
		for (int i = 0; i < mRasterTypePrioMap.length; i++) {
			buffer.putInt(mRasterTypePrioMap[i]);
		}
	}

	
	@Override
	public int getSerializedSize() {
		// The priority array costs 4 for its length plus 4 per entry; for example, 3 entries give
		// 16 bytes.
		int size = 4 + 4 * this.mRasterTypePrioMap.length;
		return super.getSerializedSize() + mRasterBufferLimits.getSerializedSize() 
		+ 4 * 3 
		+ SDKString.getSerializedSize(mResourceBaseDir)
		+ mRasterBaseDirs.getSerializedSize()
		+ size;
	}
}
