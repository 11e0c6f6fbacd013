/*
 * Builds a request to reset POI changes that carries only the base message.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

public class InMsgFbfpoisearchResetPoiChanges extends InMsg {

	public InMsgFbfpoisearchResetPoiChanges() {
		super(InMsgID.FBFPOISEARCH_RESET_POI_CHANGES);
	}

}
