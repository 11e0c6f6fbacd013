/*
 * Asks to draw the map. After the header it sends the maximum raster render time as an int, the
 * raster zoom-out factor as a float, and then the map view parameters' own bytes.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgMaprendererDrawMap extends InMsg {
	
	public int mMaxRasterRenderTime;
	public float mMaxRasterZoomOutFactor;
	public MapViewParams mMapViewParams;
	
	public InMsgMaprendererDrawMap(int requestId, int maxRasterRenderTime, float maxRasterZoomOutFactor, MapViewParams mapViewParams) {
		super(InMsgID.MAPRENDERER_DRAW_MAP, requestId);
		mMaxRasterRenderTime = maxRasterRenderTime;
		mMaxRasterZoomOutFactor = maxRasterZoomOutFactor;
		mMapViewParams = mapViewParams;
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		buffer.putInt(mMaxRasterRenderTime);
		buffer.putFloat(mMaxRasterZoomOutFactor);
		mMapViewParams.serialize(buffer);
	}

	@Override
	public int getSerializedSize() {
		// The int and the float take 4 bytes each.
		return super.getSerializedSize() + 4 + 4 + mMapViewParams.getSerializedSize();
	}
}
