package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.GeocoderCityItem;

import java.nio.ByteBuffer;

/**
 * Defines the city for a geocoding session and the mode to search for street names in that city.
 */
public class InMsgGeocoderSetCity extends InMsg {
    GeocoderCityItem mCityToSet;
    int mStreetSearchMode;

    /**
     * Sets the city with street search mode 0.
     */
    public InMsgGeocoderSetCity(int requestID, GeocoderCityItem cityToSet) {
        super(InMsgID.GEOCODER_SET_CITY, requestID);

        mCityToSet = cityToSet;
        // Street search mode 0 is used when no mode is given.
        mStreetSearchMode = 0;
    }

    public InMsgGeocoderSetCity(int requestID, GeocoderCityItem cityToSet, int streetSearchMode) {
        super(InMsgID.GEOCODER_SET_CITY, requestID);

        mCityToSet = cityToSet;
        mStreetSearchMode = streetSearchMode;
    }

    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);

        // The city item goes first and the mode follows as a 4-byte int, which the + 4 in
        // getSerializedSize accounts for.
        mCityToSet.serialize(byteBuffer);
        byteBuffer.putInt(mStreetSearchMode);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize()
                + mCityToSet.getSerializedSize() + 4 ;
    }

}
