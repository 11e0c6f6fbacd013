package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsgID;

/**
 * Contains parameters for searching a house number.
 */
public class InMsgGeocoderSearchHouseNumber extends InMsgGeocoderSearchBase {
    /**
     * @param requestID the request id
     * @param text the house number search string
     */
    public InMsgGeocoderSearchHouseNumber(int requestID, String text) {
        // Same layout as the city and street searches; only the ID differs.
        super(InMsgID.GEOCODER_SEARCH_HOUSENUMBER, text, requestID);
    }
}
