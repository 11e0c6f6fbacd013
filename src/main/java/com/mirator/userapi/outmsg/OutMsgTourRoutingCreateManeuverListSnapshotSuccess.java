/*
 * Represents the success response for creating a maneuver list snapshot. After the common OutMsg
 * part it reads five ints: destination handle, list handle, total route length, total route
 * duration and list size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgTourRoutingCreateManeuverListSnapshotSuccess extends OutMsg {
    public OutMsgTourRoutingCreateManeuverListSnapshotSuccess(ByteBuffer buffer) {
        deserialize(buffer);
    }
    
    public int getDestinationHandle() { return mDestinationHandle; }
    public int getListHandle() { return mListHandle; }
    public int getEntireRouteLength() { return mEntireRouteLength; }
    public int getEntireRouteDuration() { return mEntireRouteDuration; }
    public int getListSize() { return mListSize; }
    
	@Override
	public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        mDestinationHandle = buffer.getInt();
		mListHandle = buffer.getInt();
		mEntireRouteLength = buffer.getInt();
		mEntireRouteDuration = buffer.getInt();
		// Each getInt advances the buffer by four bytes, so the fields are positional and this
		// order must match the sender's.
		mListSize = buffer.getInt();
	}	

    @Override
    public int getSerializedSize() {
        // Five four-byte ints make 20 bytes beyond the base size.
        return super.getSerializedSize() + 5*4;
    }

    private int mDestinationHandle;
    private int mListHandle;
    private int mEntireRouteLength;
    private int mEntireRouteDuration;
    private int mListSize;
    public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourRoutingCreateManeuverListSnapshotSuccess(buffer);
		}			
	}    
}
