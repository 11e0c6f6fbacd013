/*
 * Base of the search area types: it writes only the area type id as one int, and subclasses call
 * super.serialize first and append their own fields. With the offset of one, TYPE_CIRCLE is
 * written as 1 and TYPE_RECTANGLE as 2.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.IInMsgStruct;

import java.nio.ByteBuffer;

public class SearchArea implements IInMsgStruct
{
    enum Type
    {
        TYPE_CIRCLE,
        TYPE_RECTANGLE
    }
    Type mType;

    protected SearchArea(Type type)
    {
        mType = type;
    }

    @Override
    public void serialize(ByteBuffer bb)
    {
        // type ids on the wire start at 1
        bb.putInt(mType.ordinal() + 1);
    }

    @Override
    public int getSerializedSize()
    {
        return 4;
    }
}
