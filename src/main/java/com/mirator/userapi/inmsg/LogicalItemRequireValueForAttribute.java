/*
 * Serializes a condition that requires one attribute to hold one given value: the LogicalItem
 * header comes first, then the attribute name and the value as strings. getSerializedSize adds the
 * same fields in the same order, so the two methods must change together.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class LogicalItemRequireValueForAttribute extends LogicalItem
{
    String mAttribute;
    String mValue;

    public LogicalItemRequireValueForAttribute(
        String attribute,
        String value)
    {
        super(Type.TYPE_REQUIRE_VALUE_FOR_ATTRIBUTE);
        mAttribute = attribute;
        mValue = value;
    }

    @Override
    public void serialize(ByteBuffer bb)
    {
        super.serialize(bb);
        SDKString.serializeString(mAttribute, bb);
        SDKString.serializeString(mValue, bb);
    }

    @Override
    public int getSerializedSize()
    {
        int size = super.getSerializedSize();
        size += SDKString.getSerializedSize(mAttribute);
        size += SDKString.getSerializedSize(mValue);
        return size;
    }
}
