/*
 * Builds a sound player creation request that carries only the base message.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

public class InMsgCreateSoundPlayer extends InMsg {

	public InMsgCreateSoundPlayer() {
		super(InMsgID.SOUNDPLAYER_CREATE);
	}

}
