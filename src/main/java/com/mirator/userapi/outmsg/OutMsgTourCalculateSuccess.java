package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.TravelType;

import java.nio.ByteBuffer;

/**
 * Payload order is destination, length, duration, bounding box, travel type, then travel handle.
 */
public class OutMsgTourCalculateSuccess extends OutMsg {
	
	public OutMsgTourCalculateSuccess(ByteBuffer buffer) {
        deserialize(buffer);
    }
	
    private int mDestinationHandle;
    private int mLength;
    private int mDuration;
    /**
     * Exists before the constructor body calls deserialize, so the read fills this instance.
     */
    private final AABoundingBox mBoundingBox = new AABoundingBox();
    private TravelType mTravelType;
    private int mTravelHandle;
    
    
    /** Return -1 if computed the whole destination tour, destination handle otherwise */
    public int getDestinationHandle() { return mDestinationHandle; }
    
    /** Return the length of the route in metres */
    public int getLength() { return mLength; }
    
    /** Return the duration of the route in seconds */
    public int getDuration() { return mDuration; }
    
    /** Return a constant reference to the bounding box containing the tour */
    public AABoundingBox getBoundingBox() { return mBoundingBox; }
    
    /** Return the travel type, this has been calculated for */
    public TravelType getTravelType() { return mTravelType; }
    
    /** Return the travel handle, this has been calculated for */
    public int getTravelHandle() { return mTravelHandle; }
    
    /** Return a string describing the message */
    @Override
    public String toString() {
        // -1 marks the whole tour. The travel handle is printed only for a single destination,
        // e.g. handle 16 prints as 00000010.
        if (mDestinationHandle == -1)
            return String.format("Calculated whole tour (%d m, %d s)", mLength, mDuration);
        else
            return String.format("Calculated to destination %08x (%d m, %d s, %08x)", mDestinationHandle, mLength, mDuration, mTravelHandle);
    }
    
    /** Deserialize this message from a byte array */
    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        
        mDestinationHandle = buffer.getInt();
        mLength = buffer.getInt();
        mDuration = buffer.getInt();
        mBoundingBox.deserialize(buffer);
        mTravelType = TravelType.fromInt(buffer.getInt());
        mTravelHandle = buffer.getInt();
    }
    
    /** Return the serialized size of this data structure */
    @Override
    public int getSerializedSize() {
        // Three ints (12), the box, then two ints (8). With a 16-byte box that is 36 bytes over
        // the base.
        return super.getSerializedSize() +
               4 + 4 + 4 +
               mBoundingBox.getSerializedSize() + 4 + 4;
    }
    
    public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourCalculateSuccess(buffer);
		}
	}
}
