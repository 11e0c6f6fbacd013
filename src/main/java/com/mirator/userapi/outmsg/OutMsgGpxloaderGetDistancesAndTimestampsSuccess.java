/*
 * Decodes a reply holding a count followed by that many pairs, each a distance int and a timestamp
 * int. The constructor creates the list, and deserialize fills it with inner
 * GpxTrackDistanceTimestampPair objects that each read their two ints in turn. getSerializedSize
 * works from the stored count at 8 bytes per pair. The Creator builds the message from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.AbstractInOutMsgStruct;
import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class OutMsgGpxloaderGetDistancesAndTimestampsSuccess extends OutMsg {

	private final ArrayList<GpxTrackDistanceTimestampPair> mDistanceTimestampArray;
	private int mCount;
	
    
    public OutMsgGpxloaderGetDistancesAndTimestampsSuccess(ByteBuffer buffer) {
        super();
        mDistanceTimestampArray = new ArrayList<GpxTrackDistanceTimestampPair>();
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        
        // The count is kept in a field because getSerializedSize and getCount use it rather than
        // the list's size.
        mCount = buffer.getInt();
        
        // Clearing first makes a repeated deserialize replace the old pairs instead of appending
        // to them.
        mDistanceTimestampArray.clear();
        mDistanceTimestampArray.ensureCapacity(mCount);
        for(int i = 0; i < mCount; i++) {
            mDistanceTimestampArray.add( new GpxTrackDistanceTimestampPair(buffer));
        }
    }

    @Override
    public int getSerializedSize() {
        int serializedSize = super.getSerializedSize();

        // The size is computed from mCount and 8 bytes per pair, which matches the pair's fixed
        // size. For example, 3 pairs give base + 4 + 24 = base + 28.
        serializedSize += 4 + mCount * 8; //vector size plus 8 bytes per pair
        
        return serializedSize;
    }

    public int getCount() {
    	return mCount;
    }
    
    public ArrayList<GpxTrackDistanceTimestampPair> getDistanceTimestampArray() {
        return mDistanceTimestampArray;
    }

    
    public static class Creator implements IOutMsgCreator {       
        public OutMsg create(ByteBuffer buffer) {
            return new OutMsgGpxloaderGetDistancesAndTimestampsSuccess(buffer);
        }
    }

    
    /**
     * This is an inner class, so every instance needs an enclosing message. deserialize provides
     * that implicitly when it creates the pairs.
     */
    public class GpxTrackDistanceTimestampPair extends AbstractInOutMsgStruct {
    	private int mDistance;
    	private int mTimestamp;

    	public GpxTrackDistanceTimestampPair(ByteBuffer buffer) {
            super(buffer);
        }
    	
    	/**
    	 * Builds a pair from values instead of a buffer. serialize then writes the distance before
    	 * the timestamp, the same order deserialize reads them.
    	 */
    	public GpxTrackDistanceTimestampPair(int distance, int timestamp) {
    		mDistance = distance;
    		mTimestamp = timestamp;
    	}
    	
    	@Override
    	public void serialize(ByteBuffer buffer) {
    		buffer.putInt(mDistance);
    		buffer.putInt(mTimestamp);
    	}
    	
		@Override
		public void deserialize(ByteBuffer buffer) {
    		// The distance is read first and the timestamp second. This order must match
    		// serialize.
    		mDistance = buffer.getInt();
    		mTimestamp = buffer.getInt();
		}
		
		public int getDistance() {
			return mDistance;
		}
		
		public void setDistance(int distance) {
			mDistance = distance;
		}
		
		public int getTimestamp() {
			return mTimestamp;
		}
		
		public void setTimestamp(int timestamp) {
			mTimestamp =  timestamp;
		}

		@Override
		public int getSerializedSize() {
			// The fixed size is 8: two 4-byte ints. The enclosing getSerializedSize relies on this
			// value.
			return 8;
		}
    }

}
