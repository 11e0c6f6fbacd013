/*
 * Decodes a reply carrying a string and three int fields: a persistence flag, a loaded tile count
 * and a missing tile count. deserialize reads them in that fixed order after the base fields.
 * getSerializedSize mirrors the layout, and the Creator builds the message from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class OutMsgGeocoderSetCitySuccess extends OutMsg {
	private boolean mPersistentStreetIndex;
	private int mStreetTilesLoaded;
	private int mStreetTilesMissing;
	private String mNvc;
	
	public OutMsgGeocoderSetCitySuccess(ByteBuffer buffer) {
        deserialize(buffer);
    }
	
	 @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);
        
        // The order matters: string first, then flag, loaded count, missing count. Reading them in
        // any other order would mix up the values.
        mNvc = SDKString.deserializeString(buffer);
        // The flag travels as a 4-byte int, and any nonzero value means true.
        mPersistentStreetIndex = (buffer.getInt() != 0);
        mStreetTilesLoaded = buffer.getInt();
        mStreetTilesMissing = buffer.getInt();
    }
	 
	 @Override
    public int getSerializedSize() {
        // 3*4 stands for the three ints read after the string, with the boolean flag counted as
        // one of them.
        return super.getSerializedSize() + SDKString.getSerializedSize(mNvc) + 3*4;
    }
	 
	 public String getNvc() {
		 return mNvc;
	 }
	 
	 public boolean isPersistentStreetIndex() {
		 return mPersistentStreetIndex; 
	 }
	 
	 public int getStreetTilesLoaded() {
		 return mStreetTilesLoaded;
	 }
	 
	 public int getStreetTilesMissing() {
		 return mStreetTilesMissing;
	 }

	 public static class Creator implements IOutMsgCreator {
	        public OutMsg create(ByteBuffer buffer) {
	            return new OutMsgGeocoderSetCitySuccess(buffer);
	        }
	    }
}
