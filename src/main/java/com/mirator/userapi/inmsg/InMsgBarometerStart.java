/*
 * Message to start the barometer, with or without recording: a flag int and then a track file name
 * string follow the header.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class InMsgBarometerStart extends InMsg {

	boolean mRecording;
	String mTrackfile;
	
	public InMsgBarometerStart(int objectHandle,boolean recording, String trackfile)
	{
		super(InMsgID.BAROMETER_START, objectHandle);
		mRecording = recording;
		mTrackfile = trackfile;
	}
	
	@Override 
	public void serialize(ByteBuffer out)
	{
		super.serialize(out);
		out.putInt(mRecording ? 1 : 0);
		SDKString.serializeString(mTrackfile, out);	
	}
	
	@Override 
	public int getSerializedSize()
	{
		// Four bytes for the flag plus the string's size, in the same order as serialize.
		return super.getSerializedSize() + 4 
			+ SDKString.getSerializedSize(mTrackfile);
	}
}
