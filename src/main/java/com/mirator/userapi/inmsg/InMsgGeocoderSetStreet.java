/*
 * Selects a street in the current geocoding session and passes the house number search mode and
 * the result limit with it; serialize writes the street item, then the two ints, after the header.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.GeocoderStreetItem;

import java.nio.ByteBuffer;

/**
 * Sets the chosen street for the current geocoding session.
 */
public class InMsgGeocoderSetStreet extends InMsg {
    GeocoderStreetItem mStreetToSet;

    /**
     * These are the values for mHouseNumberSearchMode; they are sent as given and not checked
     * here, so any int reaches the wire.
     */
    public static final int LIST_CONTAINS_ONLY_EXACT_MATCH = 0;
    public static final int LIST_CONTAINS_EITHER_EXACT_MATCH_OR_PREFIX_MATCHES = 1;
    public static final int LIST_CONTAINS_BOTH_EXACT_MATCH_AND_PREFIX_MATCHES = 2;
    int mHouseNumberSearchMode;
    int mMaxResults;

    /**
     * @param houseNumberSearchMode one of the LIST_CONTAINS_* values
     */
    public InMsgGeocoderSetStreet(int requestID, GeocoderStreetItem streetToSet, int houseNumberSearchMode, int maxResults) {
        super(InMsgID.GEOCODER_SET_STREET, requestID);

        mStreetToSet = streetToSet;
        mHouseNumberSearchMode = houseNumberSearchMode;
        mMaxResults = maxResults;
    }

    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);

        mStreetToSet.serialize(byteBuffer);
        byteBuffer.putInt(mHouseNumberSearchMode);
        byteBuffer.putInt(mMaxResults);
    }

    @Override
    public int getSerializedSize() {
        // The constant 8 covers the two 4-byte ints for the mode and the limit.
        return super.getSerializedSize() + mStreetToSet.getSerializedSize() + 8;
    }
}
