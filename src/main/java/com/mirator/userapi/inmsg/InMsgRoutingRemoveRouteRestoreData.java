/*
 * Asks for route restore data to be removed. The route handle goes in the header and the file name
 * follows, encoded by SDKString. Both serialize and getSerializedSize pass the name to SDKString,
 * so its encoding sets the payload length.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class InMsgRoutingRemoveRouteRestoreData extends InMsg {
	public InMsgRoutingRemoveRouteRestoreData(int Handle, String Filename)
	{
		super(InMsgID.ROUTING_REMOVE_ROUTE_RESTORE_DATA, Handle);
		mFileName = Filename;
	}
	
    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
        
        SDKString.serializeString(mFileName, buffer);
    }

    @Override
    public int getSerializedSize()
    {
        int result = super.getSerializedSize();

        result += SDKString.getSerializedSize(mFileName);
        
        return result;
    }
    
    // Fields
    String mFileName;
}
