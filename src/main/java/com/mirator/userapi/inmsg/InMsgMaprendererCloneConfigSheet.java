/*
 * Asks to clone the current configuration sheet; the message is only the base header with the
 * request id and has no payload.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

/**
 * Clone the existing configuration sheet.
 *
 */
public class InMsgMaprendererCloneConfigSheet extends InMsg {
	
	public InMsgMaprendererCloneConfigSheet(int requestId) {
		super(InMsgID.MAPRENDERER_CLONE_CONFIG_SHEET, requestId);
	}

}
