package com.mirator.userapi.inmsg;

import com.mirator.userapi.IInMsgStruct;

import java.nio.ByteBuffer;

/**
 * Represents a base class for all logical items
 */
public class LogicalItem implements IInMsgStruct {
    /**
     * Written as the enum ordinal, so the constant order in Type is the wire value. New types
     * belong at the end.
     */
    Type mType;

    /**
     * Protected, so items are created only through subclasses that fix the type.
     */
    protected LogicalItem(Type type)
    {
        mType = type;
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        buffer.putInt(mType.ordinal());
    }

    @Override
    public int getSerializedSize()
    {
        // Base size is just the type int. A subclass that writes more must override both this and
        // serialize, as LogicalItemConstant does.
        return 4;
    }

    /** Type of poi attribute based filters **/
    enum Type
    {
        /** Filter is related to the existence of a property */
        TYPE_REQUIRE_ATTRIBUTE,
        /** Filter is related to a property value */
        TYPE_REQUIRE_VALUE_FOR_ATTRIBUTE,
        /** Filter is related to a text search */
        TYPE_TEXT_SEARCH,
        /** Constant (True, False) */
        TYPE_CONSTANT,
        /** Lists items are connected by 'and' */
        TYPE_AND,
        /** Lists items are connected by 'or' */
        TYPE_OR,
        /** Expression is negated */
        TYPE_NOT
    }
}
