/*
 * Requests a maneuver list snapshot for the route handle in the base message. The payload is one
 * int detail level, which adds 4 bytes to the header size.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**Creates a maneuver list snapshot of the route with the given detail level.*/
public class InMsgRoutingCreateManeuverListSnapshot extends InMsg {
	public InMsgRoutingCreateManeuverListSnapshot(int Handle,
			int DetailLevel)
	{
		super(InMsgID.ROUTING_CREATE_MANEUVER_LIST_SNAPSHOT, Handle);
		mDetailLevel = DetailLevel;
	}
	
    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
        
        // The detail level is written as the raw int from the constructor, with no range check.
        buffer.putInt(mDetailLevel);
    }

    @Override
    public int getSerializedSize()
    {
        int result = super.getSerializedSize();
        
        result += (Integer.SIZE / Byte.SIZE); // mDetailLevel
        
        return result;
    }

    // Fields
    int mDetailLevel;
}
