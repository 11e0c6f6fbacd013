/*
 * Request to start a config sheet change; it carries no payload, so the inherited InMsg
 * serialization writes only the header.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

public class InMsgMaprendererStartConfigSheetChange extends InMsg
{
    /**
     * Default constructor
     */
    public InMsgMaprendererStartConfigSheetChange(int requestID)
    {
        super(InMsgID.MAPRENDERER_START_CONFIG_SHEET_CHANGE, requestID);
    }
}
