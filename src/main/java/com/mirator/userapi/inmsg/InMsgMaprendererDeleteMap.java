/*
 * Asks to delete the map; only the base header with the request id is sent.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

/**
 * Delete map.
 *
 */
public class InMsgMaprendererDeleteMap extends InMsg {
	public InMsgMaprendererDeleteMap(int requestId) {
		super(InMsgID.MAPRENDERER_DELETE_MAP, requestId);
	}
}
