/*
 * Builds a compass start request for a handle: the base message, then the recording flag, then the
 * track file name encoded by SDKString.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class InMsgCompassStart extends InMsg {

	boolean mRecording;
	String mTrackfile;

	public InMsgCompassStart(int handle, boolean recording,
			String trackfile) {
		super(InMsgID.COMPASS_START, handle);
		mRecording = recording;
		mTrackfile = trackfile;
	}

	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
		// A boolean goes out as int 1 or 0, hence the 4 bytes counted for it in getSerializedSize.
		bbuff.putInt((mRecording) ? 1 : 0);
		SDKString.serializeString(mTrackfile, bbuff);
	}
	
	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + 4 + SDKString.getSerializedSize(mTrackfile);
	}

}
