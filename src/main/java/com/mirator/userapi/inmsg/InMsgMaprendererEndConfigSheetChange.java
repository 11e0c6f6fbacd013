package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

/**
 * 	No new changes will be sent for the existing configuration sheet. 
 *
 */
public class InMsgMaprendererEndConfigSheetChange extends InMsg {

	/**
	 * Carries only the base header with the request id; there is no payload.
	 */
	public InMsgMaprendererEndConfigSheetChange(int requestId) {
		super(InMsgID.MAPRENDERER_END_CONFIG_SHEET_CHANGE, requestId);
	}
	
}
