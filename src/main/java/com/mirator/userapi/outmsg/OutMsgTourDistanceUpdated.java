/*
 * Decodes a distance update for a tour. The constructor runs deserialize, which reads the base
 * header and the nearest destination handle, then builds a GuidanceDistanceUpdate from the
 * remaining bytes. The getters return both.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.GuidanceDistanceUpdate;

import java.nio.ByteBuffer;

public class OutMsgTourDistanceUpdated extends OutMsg {
	public OutMsgTourDistanceUpdated(ByteBuffer buffer) {
    	deserialize(buffer);
	}
	
	    
	 private int mDestinationHandle;
	 private GuidanceDistanceUpdate mGuidanceDistanceUpdate;
	 @Override
		public void deserialize(ByteBuffer buffer) {
	        super.deserialize(buffer);
	        mDestinationHandle = buffer.getInt();
	        // A new GuidanceDistanceUpdate is built on each deserialize and reads from the
	        // buffer's current position, so it must come after the handle.
	        mGuidanceDistanceUpdate = new GuidanceDistanceUpdate(buffer);
	    }
	    
	    /** Return the serialized size of this data structure */
	    @Override
		public int getSerializedSize() {
	        // 4 bytes for the handle plus a fixed 32 for the update; the update object itself is
	        // not asked for its size.
	        return super.getSerializedSize() + 32 + 4;
	    }
	    
	    /** Return the nearest destination. */
	    public int getDestinationHandle() { return mDestinationHandle; }
	    
	    /** get the guidance distance update element */
	    public GuidanceDistanceUpdate getGuidanceDistanceUpdate() { return mGuidanceDistanceUpdate; }
	    
	    public static class Creator implements IOutMsgCreator {
			@Override
			public OutMsg create(ByteBuffer buffer) {
				return new OutMsgTourDistanceUpdated(buffer);
			}
		}

}
