/*
 * Builds a header-only request to unmap every breadcrumb, with no payload of its own.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

public class InMsgMapdataUnmapAllBreadcrumbs  extends InMsg{
    public InMsgMapdataUnmapAllBreadcrumbs() {
        super(InMsgID.MAPDATA_UNMAP_ALL_BREADCRUMBS);
    }
}
