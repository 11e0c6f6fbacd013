/*
 * Decodes a reply holding a GeoPos position followed by an int index, after the base OutMsg
 * fields. The position object is created once and filled in place. getSerializedSize adds the
 * position's size plus 4 for the index.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.GeoPos;

import java.nio.ByteBuffer;

public class OutMsgGpxloaderGetClosestTrackpointSuccess extends OutMsg {

	private final GeoPos mClosestTrackPoint;
	private int mIndex;
	
	
	public OutMsgGpxloaderGetClosestTrackpointSuccess(ByteBuffer buffer) {
		super();
		// This must come before deserialize, which calls deserialize on this object instead of
		// creating a new one.
		mClosestTrackPoint = new GeoPos();
		deserialize(buffer);
	}

	
	@Override
	public void deserialize(ByteBuffer buffer) {
		super.deserialize(buffer);
		
		mClosestTrackPoint.deserialize(buffer);
		// The index is read after the position, matching the order that getSerializedSize counts.
		mIndex = buffer.getInt();
	}


	@Override
	public int getSerializedSize() {
		return super.getSerializedSize() + mClosestTrackPoint.getSerializedSize() + 4;
	}


	public GeoPos getClosestTrackPoint() {
		return mClosestTrackPoint;
	}
	
	
	public int getIndex() {
		return mIndex;
	}

	
	public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer buffer) {
            return new OutMsgGpxloaderGetClosestTrackpointSuccess(buffer);
        }
    }
}
