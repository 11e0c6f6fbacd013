/*
 * Builds the request that unmaps one breadcrumb. The breadcrumb is named by an int handle written
 * as a single 4-byte value after the header, for a fixed 4-byte payload.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgMapdataUnmapBreadcrumb  extends InMsg{

    int mBreadcrumbHandle;

    public InMsgMapdataUnmapBreadcrumb(int breadcrumbHandle) {
        super(InMsgID.MAPDATA_UNMAP_BREADCRUMB);
        mBreadcrumbHandle = breadcrumbHandle;
    }

    @Override
    public void serialize(ByteBuffer buf) {
        super.serialize(buf);
        buf.putInt(mBreadcrumbHandle);
    };

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + 4; /* 1 INT */

    };

}
