/*
 * Mutes or unmutes the sound player of the handle by sending one int after the header, 1 to mute
 * and 0 to unmute, which adds 4 bytes to the size.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

/**Mute or unmute the SoundPlayer.*/
public class InMsgSoundplayerMute extends InMsg {
	public InMsgSoundplayerMute(int Handle, boolean Mute)
	{
		super(InMsgID.SOUNDPLAYER_MUTE, Handle);
		mMute = Mute;
	}
	
    @Override
    public void serialize( ByteBuffer buffer )
    {
        super.serialize(buffer);
        
        buffer.putInt(mMute ? 1 : 0);
    }

    @Override
    public int getSerializedSize()
    {
        int result = super.getSerializedSize();
        
        result += (Integer.SIZE / Byte.SIZE); // mMute
        
        return result;
    }
    
    // Fields
    boolean mMute;
}
