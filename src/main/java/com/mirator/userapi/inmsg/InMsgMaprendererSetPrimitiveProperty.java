/*
 * Sends a change of primitive config properties to the map renderer; the PrimCfgPropertyMsg
 * follows the InMsg header and reports its own size.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.PrimCfgPropertyMsg;

import java.nio.ByteBuffer;

public class InMsgMaprendererSetPrimitiveProperty extends InMsg
{
    /**
     * Primitive config properties to be changed.
     */
    PrimCfgPropertyMsg mPrimCfgProperties;

    /**
     * Default constructor
     */
    public InMsgMaprendererSetPrimitiveProperty( int requestID, PrimCfgPropertyMsg primCfgProperties )
    {
        super( InMsgID.MAPRENDERER_SET_PRIMITIVE_PROPERTY, requestID );

        // The properties object is stored by reference, not copied, and must be non-null, since
        // serialize and getSerializedSize both call into it.
        mPrimCfgProperties = primCfgProperties;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        mPrimCfgProperties.serialize(buffer);
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize()+
               mPrimCfgProperties.getSerializedSize();
    }
}
