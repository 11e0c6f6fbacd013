/*
 * Asks for the routes with the given handles to be joined under the base handle. The count is
 * taken from the array length and written as an int before the handles.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgRoutingConcatenateRoutes extends InMsg {
	
	
	public InMsgRoutingConcatenateRoutes(int Handle,
			         int[]	Routes)
	{
		super(InMsgID.ROUTING_CONCATENATE_ROUTES,Handle);
		mCount = Routes.length;
		mRouteHandles = Routes;
	}
	
    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
        buffer.putInt(mCount);
		for( int h : mRouteHandles ){
            buffer.putInt(h);
		}
    }

    @Override
    public int getSerializedSize()
    {
        int result = super.getSerializedSize();
        // The size is the header plus 4 bytes for the count and 4 bytes per handle; three handles
        // give 4 + 12 = 16 extra bytes.
        return result + 4 + (mCount * 4);
    }
    
    private int mCount;
    private int[] mRouteHandles;
}
