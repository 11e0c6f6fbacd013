package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsgID;

/**
 * The message contains parameters for searching a city name.
 */
public class InMsgGeocoderSearchCity extends InMsgGeocoderSearchBase {

    /**
     *
     * @param requestID the request id
     * @param text the city search string
     */
    public InMsgGeocoderSearchCity(int requestID, String text) {
        // Same layout as the street and house number searches; only the ID differs.
        super(InMsgID.GEOCODER_SEARCH_CITY, text, requestID);
    }
}
