package com.mirator.userapi.inmsg;

import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class LogicalItemRequireAttribute extends LogicalItem
{
    //The attribute has to have a value other than  empty
    public final static short FLAG_SEARCH_VALUES = 0x0001;
    //The attribute name has to contain the search string
    public final static short FLAG_SEARCH_TEXT = 0x0002;

    short mOptions;
    String mAttribute;

    public LogicalItemRequireAttribute(
        short options,
        String attribute)
    {
        super(Type.TYPE_REQUIRE_ATTRIBUTE);
        mOptions = options;
        mAttribute = attribute;
    }

    @Override
    public void serialize(ByteBuffer bb)
    {
        // Layout after the base fields is the options short, a reserved zero short, then the
        // attribute string; getSerializedSize must count the same fields.
        super.serialize(bb);
        bb.putShort(mOptions);
        bb.putShort((short)0); //RESERVED
        SDKString.serializeString(mAttribute, bb);
    }

    @Override
    public int getSerializedSize()
    {
        int size = super.getSerializedSize();
        // The options short plus the reserved short.
        size += (2 + 2);
        size += SDKString.getSerializedSize(mAttribute);
        return size;
    }
}
