/*
 * Builds a header-only request to remove map elements; it carries no payload of its own.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

public class InMsgMapdataRemoveMapElements  extends InMsg{

    public InMsgMapdataRemoveMapElements() {
        super(InMsgID.MAPDATA_REMOVE_MAP_ELEMENTS);
    }
}
