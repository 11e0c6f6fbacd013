/*
 * Requests a new map surface with the given width, height, pixel format and config sheet id, sent
 * as four 4-byte ints after the header.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgMaprendererCreateMap extends InMsg {

	public enum PixelDataFormat {
		PDF_RGB_565,
		PDF_ARGB_8888,
	}
	
	public int mWidth;
	public int mHeight;
	public PixelDataFormat mPixelFormat;
	public int mConfigSheetId;
	
	public InMsgMaprendererCreateMap(int width, int height,
			PixelDataFormat pixelFormat, int configSheetId) {
		super(InMsgID.MAPRENDERER_CREATE_MAP);
		mWidth = width;
		mHeight = height;
		mPixelFormat = pixelFormat;
		mConfigSheetId = configSheetId;
	}
	
	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		buffer.putInt(mWidth);
		buffer.putInt(mHeight);
		// wire value of the pixel format
		buffer.putInt(mPixelFormat == PixelDataFormat.PDF_ARGB_8888 ? 5 : 3);
		buffer.putInt(mConfigSheetId);
	}

	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + 4 * 4;
	}
}
