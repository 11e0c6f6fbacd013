/*
 * Requests a junction list snapshot for the route handle in the base message. The payload is one
 * int maximum distance, which adds 4 bytes to the header size.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**Creates a junction list snapshot of the route, limited by a maximum distance.*/
public class InMsgRoutingCreateJunctionListSnapshot extends InMsg {
	public InMsgRoutingCreateJunctionListSnapshot(int Handle,
			            int MaxStartDistance)
	{
		super(InMsgID.ROUTING_CREATE_JUNCTION_LIST_SNAPSHOT, Handle);
		mMaxDistance= MaxStartDistance;
	}
	
    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
        
        // The distance is not checked; whatever int the caller passed is written.
        buffer.putInt(mMaxDistance);
    }

    @Override
    public int getSerializedSize()
    {
        int result = super.getSerializedSize();
        
        result += (Integer.SIZE / Byte.SIZE); // mMaxDistance
        
        return result;
    }

    // Fields
    int mMaxDistance;
}
