/*
 * Builds the request that unmaps one bearing. The payload is just the BearingHandle's serialized
 * form, and the size comes from the same handle, so the two always agree.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.BearingHandle;

import java.nio.ByteBuffer;

public class InMsgMapdataUnmapBearing  extends InMsg{

    BearingHandle mBearingHandle;

    public InMsgMapdataUnmapBearing(BearingHandle bearingHandle) {
        super(InMsgID.MAPDATA_UNMAP_BEARING);
        mBearingHandle = bearingHandle;
    }

    @Override
    public void serialize(ByteBuffer buf) {
        super.serialize(buf);
        mBearingHandle.serialize(buf);
    };

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + mBearingHandle.getSerializedSize();
    };

}
