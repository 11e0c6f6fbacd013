/*
 * Requests that a tour calculation for the handle be aborted. The message carries only the base
 * header, so serialize and getSerializedSize delegate to InMsg and add nothing.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**Abort an asynchronous tour calculation.*/
public class InMsgTourAbortCalculation extends InMsg {
	public InMsgTourAbortCalculation( int Handle )
	{
		super(InMsgID.TOUR_ABORT_CALCULATION,Handle);
	}
	
    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
    }

    @Override
    public int getSerializedSize()
    {
        int result = super.getSerializedSize();
        return result;
    }
}
