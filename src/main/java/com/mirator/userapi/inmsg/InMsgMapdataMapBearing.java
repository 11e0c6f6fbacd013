/*
 * Builds the request that maps a bearing number to a bearing handle. The number goes out as a
 * 4-byte int, followed by the handle's own serialized form.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.BearingHandle;

import java.nio.ByteBuffer;

public class InMsgMapdataMapBearing  extends InMsg{

    int mBearingNumber;
    BearingHandle mBearingHandle;

    public InMsgMapdataMapBearing(int bearingNumber, BearingHandle bearingHandle) {
        super(InMsgID.MAPDATA_MAP_BEARING);
        mBearingNumber = bearingNumber;
        mBearingHandle = bearingHandle;
    }

    @Override
    public void serialize(ByteBuffer buf) {
        super.serialize(buf);
        buf.putInt(mBearingNumber);
        mBearingHandle.serialize(buf);
    };

    @Override
    public int getSerializedSize() {
        // The handle's size comes from BearingHandle itself, so a change to its layout is picked
        // up here without editing this class.
        return super.getSerializedSize()
                + 1 * 4  // mBearingNumber
                + mBearingHandle.getSerializedSize();
    };
}
