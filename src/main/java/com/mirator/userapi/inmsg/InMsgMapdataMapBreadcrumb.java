/*
 * Builds the request that maps a breadcrumb number to a breadcrumb handle. Unlike the bearing
 * version, the handle here is a plain int, so the payload is a fixed 8 bytes: number first, then
 * handle.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgMapdataMapBreadcrumb  extends InMsg{

    int mBreadcrumbNumber;
    int mBreadcrumbHandle;

    public InMsgMapdataMapBreadcrumb(int breadcrumbNumber, int breadcrumbHandle) {
        super(InMsgID.MAPDATA_MAP_BREADCRUMB);
        mBreadcrumbNumber = breadcrumbNumber;
        mBreadcrumbHandle = breadcrumbHandle;
    }

    @Override
    public void serialize(ByteBuffer buf) {
        super.serialize(buf);
        buf.putInt(mBreadcrumbNumber);
        buf.putInt(mBreadcrumbHandle);
    };

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 4 * 2; /* 2 INT */
    };

}
