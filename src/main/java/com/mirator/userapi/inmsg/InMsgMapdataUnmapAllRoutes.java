/*
 * Builds a header-only request to unmap every route, with no payload of its own.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

public class InMsgMapdataUnmapAllRoutes  extends InMsg{
    public InMsgMapdataUnmapAllRoutes() {
        super(InMsgID.MAPDATA_UNMAP_ALL_ROUTES);
    }
}
