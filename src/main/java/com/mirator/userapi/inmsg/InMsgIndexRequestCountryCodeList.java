/*
 * Builds a header-only request for the index's list of country codes, with request ID 0 and no
 * payload of its own.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

public class InMsgIndexRequestCountryCodeList extends InMsg {

    /** Default ctor. Uses requestID 0. */
    public InMsgIndexRequestCountryCodeList() {
        super(InMsgID.INDEX_REQUEST_COUNTRY_CODE_LIST, 0);
    }

}
