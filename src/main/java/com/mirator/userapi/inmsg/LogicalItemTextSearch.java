/*
 * Serializes a text search condition: the LogicalItem header, a 16-bit flag word, a 16-bit zero
 * pad, the search text and a list of attribute names. The flags are separate bits meant to be
 * OR'ed together; for example FLAG_IGNORE_CASE | FLAG_WORD_BOUNDARY_LEFT gives 0x0005.
 * getSerializedSize counts exactly the fields serialize writes.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.common.SDKString;
import com.mirator.userapi.common.SDKStringList;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class LogicalItemTextSearch extends LogicalItem
{
    public final static short FLAG_WORD_BOUNDARY_LEFT = 0x0001;
    public final static short FLAG_WORD_BOUNDARY_RIGHT = 0x0002;
    public final static short FLAG_IGNORE_CASE = 0x0004;
    public final static short FLAG_IGNORE_MODIFICATION_CHARS = 0x0008;
    public final static short FLAG_REQUIRE_NVC = 0x0100;
    public final static short FLAG_SEARCH_TEXT = 0x1000;
    public final static short FLAG_SEARCH_VALUES = 0x2000;

    short mSearchFlags;
    String mSearchText;
    SDKStringList  mAttributes;

    public LogicalItemTextSearch(
        short searchFlags,
        String searchText,
        ArrayList<String> attributes)
    {
        super(Type.TYPE_TEXT_SEARCH);
        mSearchFlags = searchFlags;
        mSearchText = searchText;
        // The caller's list is wrapped in an SDKStringList at construction, so serialize and
        // getSerializedSize both work on that wrapper.
        mAttributes = new SDKStringList(attributes);
    }

    @Override
    public void serialize(ByteBuffer bb)
    {
        super.serialize(bb);
        bb.putShort(mSearchFlags);
        bb.putShort((short)0); //RESERVED
        SDKString.serializeString(mSearchText, bb);
        mAttributes.serialize(bb);
    }

    @Override
    public int getSerializedSize()
    {
        int size = super.getSerializedSize();
        // Two shorts: the search flags and the reserved zero.
        size += (2 + 2);
        size += SDKString.getSerializedSize(mSearchText);
        size += mAttributes.getSerializedSize();
        return size;
    }
}
