package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsgID;

/**
 * The message contains parameters for searching a street name.
 */
public class InMsgGeocoderSearchStreet extends InMsgGeocoderSearchBase {
    /**
     * @param requestID the request id
     * @param text the street search string
     */
    public InMsgGeocoderSearchStreet(int requestID, String text) {
        // Same layout as the city and house number searches; only the ID differs.
        super(InMsgID.GEOCODER_SEARCH_STREET, text, requestID);
    }
}
