/*
 * Sends image configurations as a 4-byte count followed by each ImageCfg's own bytes in list
 * order; getSerializedSize walks the same list.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.ImageCfg;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Add image configurations as as array of structures.
 *
 */
public class InMsgMaprendererAddImageConfigs extends InMsg {
	
	ArrayList<ImageCfg> mImageConfigs;

	public InMsgMaprendererAddImageConfigs(final int requestId, final ArrayList<ImageCfg> imageConfigs) {
		super(InMsgID.MAPRENDERER_ADD_IMAGE_CONFIGS, requestId);
		mImageConfigs = imageConfigs;
	}
	
	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
	
		// An empty list writes only this 4-byte count.
		buffer.putInt(mImageConfigs.size());
		for (ImageCfg imageCfg : mImageConfigs) {
			imageCfg.serialize(buffer);
		}
	}

	@Override
	public int getSerializedSize() {
		// Header plus 4 for the count plus each entry's size; for example, three configs of 12
		// bytes give 4 + 36 = 40 payload bytes.
		int size = super.getSerializedSize() + 4;
		for (ImageCfg imageCfg : mImageConfigs) {
			size += imageCfg.getSerializedSize();
		}
		return size;
	}
}
