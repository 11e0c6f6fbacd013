/*
 * Request to unload the map renderer's config sheet; it has no payload beyond the InMsg header, so
 * it inherits serialization unchanged.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

public class InMsgMaprendererUnloadConfigSheet extends InMsg
{
    /**
     * Default constructor
     */
    public InMsgMaprendererUnloadConfigSheet( int requestID )
    {
        super( InMsgID.MAPRENDERER_UNLOAD_CONFIG_SHEET, requestID );
    }
}
