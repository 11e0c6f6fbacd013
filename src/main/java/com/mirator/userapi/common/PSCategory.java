/*
 * Pairs a short category id with a name and moves them through a ByteBuffer as the id, a two-byte
 * zero pad and an SDKString name, the same layout PSAttributeValue uses.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

public class PSCategory extends AbstractInOutMsgStruct {

    private short mId;
    private String mName;


    public PSCategory(ByteBuffer buff) {
        super(buff);
    }

    public PSCategory(short id, String name) {
        this.mId = id;
        this.mName = name;
    }

    /**
     * A category built from a name alone serializes with id 0.
     */
    public PSCategory(String name) {
        this.mId = 0;
        this.mName = name;
    }

    public int getSerializedSize() {
        // The 4 covers the short id and the short pad that serialize writes before the name.
        int size = 4;
        size += SDKString.getSerializedSize(mName);
        return size;
    }


    protected void deserialize(ByteBuffer buff) {
        this.mId = buff.getShort();
        buff.getShort(); // alignment
        this.mName = SDKString.deserializeString(buff);
    }


    public void serialize(ByteBuffer buff) {
        buff.putShort(this.mId);
        buff.putShort((short)0);  // alignment
        SDKString.serializeString(this.mName, buff);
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
