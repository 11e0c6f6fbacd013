/*
 * Asks the sound player of the handle to play a file, sending only the file name after the header.
 * Both serialize and getSerializedSize hand the name to SDKString, so its encoding sets the
 * payload length.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

/**Play the specified voice file*/
public class InMsgSoundplayerPlayFromFile extends InMsg {
	public InMsgSoundplayerPlayFromFile(int Handle, String Filename)
	{
		super(InMsgID.SOUNDPLAYER_PLAY_FROM_FILE, Handle);
		mFilename = Filename;
	}
	
    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
        
        SDKString.serializeString(mFilename, buffer);
    }

    @Override
    public int getSerializedSize()
    {
        int result = super.getSerializedSize();
        
        result += SDKString.getSerializedSize(mFilename);
        
        return result;
    }
    
    // Fields
    String mFilename;
}
