/*
 * Builds a header-only request to unmap every bearing, with no payload of its own.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

public class InMsgMapdataUnmapAllBearings  extends InMsg{
    public InMsgMapdataUnmapAllBearings() {
        super(InMsgID.MAPDATA_UNMAP_ALL_BEARINGS);
    }
}
