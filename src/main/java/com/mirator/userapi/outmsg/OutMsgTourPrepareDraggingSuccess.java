/*
 * Parses a Tour_PrepareDragging success response that carries two count-prefixed lists of int
 * handles: destination handles first, then travel handles. deserialize refills both lists in
 * place, and getSerializedSize derives the byte count from their sizes. toString prints only the
 * destination handles.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/** Tour_PrepareDragging success response */
public class OutMsgTourPrepareDraggingSuccess extends OutMsg {

	/**
	 * Final and reused. deserialize clears and refills this list, and the getter returns this same
	 * object, so callers see later refills.
	 */
	private final ArrayList<Integer> mDestinationHandleList = new ArrayList<Integer>();
	private final ArrayList<Integer> mTravelHandleList= new ArrayList<Integer>();
	
    public OutMsgTourPrepareDraggingSuccess(ByteBuffer buffer) {
    	deserialize(buffer);
    }

	/** Gets destination handles */
    public ArrayList<Integer> getDestinationHandleList() {
    	return mDestinationHandleList;
    }
    
	/** Gets travel handles */
    public ArrayList<Integer> getTravelHandleList() {
    	return mTravelHandleList;
    }    
    
    @Override
    public String toString() {
    	// An empty list prints "()". Handles 5 and 7 print "(5, 7)", with the first element
    	// written without a leading comma.
    	if (mDestinationHandleList.isEmpty()) {
    		return "()";
    	}
    	StringBuilder sb = new StringBuilder(String.format("(%d",
    			mDestinationHandleList.get(0)));
    	for(int i = 1; i < mDestinationHandleList.size(); ++i) {
    		sb.append(String.format(", %d", mDestinationHandleList.get(i)));
    	}
    	sb.append(")");
    	return sb.toString();
    }

	@Override
	public void deserialize(ByteBuffer buffer) {
		// (destination handle list) (travel handle list)
        super.deserialize(buffer);
		int s = buffer.getInt();
		// Clearing first keeps a repeated deserialize from appending to the earlier contents.
		mDestinationHandleList.clear();
		mDestinationHandleList.ensureCapacity(s);
		for(int i = 0; i < s; ++i) {
			mDestinationHandleList.add(buffer.getInt());
		}
		s = buffer.getInt();
		mTravelHandleList.clear();
		mTravelHandleList.ensureCapacity(s);
		for(int i = 0; i < s; ++i) {
			mTravelHandleList.add(buffer.getInt());
		}
	}

    @Override
    public int getSerializedSize() {
        // Two four-byte counts plus four bytes per handle. For example, three destinations and two
        // travel handles give base + 8 + 12 + 8 = base + 28.
        return super.getSerializedSize() + 2*4 +
        	mDestinationHandleList.size() * 4 +
        	mTravelHandleList.size() * 4;
    }	    

    public static class Creator implements IOutMsgCreator {
		@Override
		public OutMsg create(ByteBuffer buffer) {
			return new OutMsgTourPrepareDraggingSuccess(buffer);
		}			
	}	
}
