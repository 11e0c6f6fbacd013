/*
 * Sends the POI search uninit request with no payload and no request id; both overrides only defer
 * to the inherited header handling.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;

public class InMsgFbfpoisearchUninit extends InMsg {
    public InMsgFbfpoisearchUninit() {
        super(InMsgID.FBFPOISEARCH_UNINIT);
    }

    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize();
    }
}
