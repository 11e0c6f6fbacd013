package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**Requests a rise route for the route point at the given rise index.*/
public class InMsgRoutingCreateRiseRoute extends InMsg {
	/**
	 * The handle is carried by the base header. The rise index is appended as one 4-byte int, and
	 * getSerializedSize counts exactly that.
	 */
	public InMsgRoutingCreateRiseRoute(int Handle,
			          int RiseIndex)
	{
		super(InMsgID.ROUTING_CREATE_RISE_ROUTE, Handle);
		mRiseIndex = RiseIndex;
	}
	
    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
        
        buffer.putInt(mRiseIndex);
    }

    @Override
    public int getSerializedSize()
    {
        int result = super.getSerializedSize();
        
        result += (Integer.SIZE / Byte.SIZE); // mRiseIndex
        return result;
    }

    // Fields
    public int mRiseIndex;
}
