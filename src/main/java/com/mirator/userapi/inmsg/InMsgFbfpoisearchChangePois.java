/*
 * Builds a request that sends POI changes for a session: a 4-byte count, each PSPoi, then the
 * session handle as an int after the list.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.PSPoi;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgFbfpoisearchChangePois extends InMsg {
	
	public ArrayList<PSPoi> mChanges;
	public int mSessionToUpdate;
	
	public InMsgFbfpoisearchChangePois(ArrayList<PSPoi> changes, int sessionToUpdate) {
		super(InMsgID.FBFPOISEARCH_CHANGE_POIS);
		this.mChanges = changes;
		this.mSessionToUpdate = sessionToUpdate;
	}

	@Override
	public void serialize(ByteBuffer bbuff) {
		super.serialize(bbuff);
		bbuff.putInt(mChanges.size());
		for (PSPoi iter : mChanges) {
			iter.serialize(bbuff);
		}
		bbuff.putInt(mSessionToUpdate);
	}
	
	@Override
	public int getSerializedSize() {
		int size = super.getSerializedSize();
		// The two 4s are the change count and mSessionToUpdate; the list elements are added below.
		size += 4 + 4;
		for (PSPoi iter : mChanges) {
			size += iter.getSerializedSize();
		}
		return size;
	}
}
