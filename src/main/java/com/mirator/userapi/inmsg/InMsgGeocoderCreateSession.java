/*
 * Opens a geocoding session for one country; the country code is the only payload, written as an
 * SDKString after the inherited header.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

/**
 * The message to start a new geocoding session.
 */
public class InMsgGeocoderCreateSession extends InMsg {
    String mCountryCode;

    /**
     * @param countryCode code of the target country
     */
    public InMsgGeocoderCreateSession(String countryCode) {
        super(InMsgID.GEOCODER_CREATE_SESSION);
        mCountryCode = countryCode;
    }

    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);
        SDKString.serializeString(mCountryCode, byteBuffer);
    }

    @Override
    public int getSerializedSize() {
        // The size must track serialize: the header plus the encoded length of the same country
        // string.
        return super.getSerializedSize() + SDKString.getSerializedSize(mCountryCode);
    }
}
