package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

/**
 * Asks the geocoding module to search for an address.
 */
public class InMsgGeocoderSearchAddress extends InMsg {
    int mMaxResults;
    String mCountry;
    String mCity;
    String mZipCode;
    String mStreet;
    String mHouseNo;

    /**
     * @param maxResults the maximum number of results
     * @param country the country name
     * @param city the city name
     * @param zipCode the ZIP code of the city
     * @param street the street name
     * @param houseNo the house number
     */
    public InMsgGeocoderSearchAddress(int msgID, int maxResults, String country, String city, String zipCode, String street, String houseNo) {
        // msgID is passed where the other messages pass their request ID.
        super(InMsgID.GEOCODER_SEARCH_ADDRESS, msgID);
        mMaxResults = maxResults;
        mCountry = country;
        mCity = city;
        mZipCode = zipCode;
        mStreet = street;
        mHouseNo = houseNo;
    }

    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);
        // Wire order is the 4-byte result limit, then country, city, ZIP code, street and house
        // number. The reader expects exactly this order.
        byteBuffer.putInt(mMaxResults);
        SDKString.serializeString(mCountry, byteBuffer);
        SDKString.serializeString(mCity, byteBuffer);
        SDKString.serializeString(mZipCode, byteBuffer);
        SDKString.serializeString(mStreet, byteBuffer);
        SDKString.serializeString(mHouseNo, byteBuffer);
    }

    @Override
    public int getSerializedSize() {
        // The 4 covers mMaxResults, and each of the five strings adds its own encoded size.
        return super.getSerializedSize() + 4
                + SDKString.getSerializedSize(mCountry)
                + SDKString.getSerializedSize(mCity)
                + SDKString.getSerializedSize(mZipCode)
                + SDKString.getSerializedSize(mStreet)
                + SDKString.getSerializedSize(mHouseNo);
    }
}
