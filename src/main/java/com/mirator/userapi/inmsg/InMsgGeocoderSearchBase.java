/*
 * Shared base for the geocoder text searches: each subclass passes its own message id, and the
 * search text is written after the header.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

class InMsgGeocoderSearchBase extends InMsg {
    String mText;

    protected InMsgGeocoderSearchBase(InMsgID id, String text, int requestID) {
        // Takes the request id last, unlike the subclass constructors, which take it first.
        super(id, requestID);
        mText = text;
    }

    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);

        SDKString.serializeString(mText, byteBuffer);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + SDKString.getSerializedSize(mText);
    }

}
