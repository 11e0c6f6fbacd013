/*
 * Decodes a reply carrying a GPSData record after the base OutMsg fields. The constructor creates
 * one GPSData object, and deserialize fills it in place from the buffer. The size is the base size
 * plus the record's own size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.GPSData;

import java.nio.ByteBuffer;

public class OutMsgGpsDataUpdated extends OutMsg {

    private final GPSData mGPSData;
    
    
    public OutMsgGpsDataUpdated(ByteBuffer buffer) {
        super();
        // The object is created once and before deserialize, since deserialize writes into it
        // rather than replacing it. getGPSData returns this same object.
        mGPSData = new GPSData();
        deserialize(buffer);
    }
    
    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        
        mGPSData.deserialize(buffer);
    }

    @Override
    public int getSerializedSize() {
        int serializedSize = super.getSerializedSize();
        serializedSize += mGPSData.getSerializedSize();
        
        return serializedSize;    
    }
    
    
    public GPSData getGPSData() {
        return mGPSData;
    }

    
public static class Creator implements IOutMsgCreator {
        
        public OutMsg create(ByteBuffer buffer) {
            return new OutMsgGpsDataUpdated(buffer);
        }
    }

}
