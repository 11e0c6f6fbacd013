/*
 * Stores a short id and a name, encoded as the id, a two-byte zero pad, then the name as an
 * SDKString. deserialize reads the same fields in the same order, and PSAttribute writes a counted
 * run of these after its own header.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

public class PSAttributeValue extends AbstractInOutMsgStruct {
    private short mId;
    private String mName;


    public PSAttributeValue(short id,
                       String name) {
        this.mId = id;
        this.mName = name;
    }

    public PSAttributeValue(ByteBuffer buffer) {
        super(buffer);
    }


    public void serialize(ByteBuffer buff) {
        buff.putShort(mId);
        buff.putShort((short)0); // alignment
        SDKString.serializeString(mName, buff);
    }


    public int getSerializedSize() {
        // Four bytes for the id and its pad, so a name that encodes to 10 bytes gives a size of
        // 14.
        int size = 2 + 2;
        size += SDKString.getSerializedSize(mName);
        return size;
    }

    @Override
    protected void deserialize(ByteBuffer buff) {
        this.mId = buff.getShort();
        buff.getShort(); // alignment
        this.mName = SDKString.deserializeString(buff);
    }

    public short getId() {
        return mId;
    }

    public void setId(short mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }
}
