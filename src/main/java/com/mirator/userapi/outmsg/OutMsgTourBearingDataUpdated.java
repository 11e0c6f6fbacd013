package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.BearingData;

import java.nio.ByteBuffer;

public class OutMsgTourBearingDataUpdated extends OutMsg {

	public OutMsgTourBearingDataUpdated(ByteBuffer buffer) {
		deserialize(buffer);
	}
	
	  
	 private int mDestinationHandle;
	 /**
	  * Created before the constructor body calls deserialize, so the read fills this same instance
	  * and the getter always returns it.
	  */
	 private final BearingData mBearingData = new BearingData();
	 private int mEntireRouteLength;

	    /** Deserialize this message from a byte array */
	    public void deserialize(ByteBuffer buffer) {
	        super.deserialize(buffer);
	        
	        // Wire order is destination handle, bearing data block, then entire route length.
	        mDestinationHandle = buffer.getInt();
	       
	        mBearingData.deserialize(buffer);
	        mEntireRouteLength = buffer.getInt();
	    }
	    
	    /** Return the serialized size of this data structure */
	    @Override
	    public int getSerializedSize() {
	        // 8 = destination handle + route length. The bearing block size comes from BearingData
	        // itself.
	        return super.getSerializedSize() +
	               mBearingData.getSerializedSize() + 8;
	    }
	    
	    /** Return the destination handle */
	    public int getDestinationHandle() { return mDestinationHandle; }
	    
	    /** Return the current bearing data for the currently calculated tour */
	    public BearingData getBearingData() { return mBearingData; }
	    
	    /** Return the entire route length for the currently calculated tour */
	    public int getEntireRouteLength() { return mEntireRouteLength; }
	    
	    public static class Creator implements IOutMsgCreator {
			@Override
			public OutMsg create(ByteBuffer buffer) {
				return new OutMsgTourBearingDataUpdated(buffer);
			}
		}
	}
