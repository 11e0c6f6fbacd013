/*
 * Holds an id, a name and a list of PSAttributeValue entries, and moves them through a ByteBuffer
 * in one fixed order: a short id, a two-byte zero pad, the name as an SDKString, an int count,
 * then each value. serialize, getSerializedSize and deserialize must all follow that same layout,
 * so a change to one needs the same change in the other two.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PSAttribute extends AbstractInOutMsgStruct {
    private short mId;
    private String mName;
    private ArrayList<PSAttributeValue> mValues;


    public PSAttribute(short id,
                       String name,
                       ArrayList<PSAttributeValue> values) {
        this.mId = id;
        this.mName = name;
        this.mValues = values;
    }

    public PSAttribute(ByteBuffer buffer) {
        super(buffer);
    }


    public void serialize(ByteBuffer buff) {
        buff.putShort(mId);
        buff.putShort((short)0); // alignment
        SDKString.serializeString(mName, buff);
        buff.putInt(mValues.size());
        for (PSAttributeValue value : mValues) {
            value.serialize(buff);
        }
    }


    public int getSerializedSize() {
        // Two bytes of id plus two bytes of padding, matching the two putShort calls in serialize.
        int size = 2 + 2;
        size += SDKString.getSerializedSize(mName);
        size += 4;
        for (PSAttributeValue value : mValues) {
            size += value.getSerializedSize();
        }
        return size;
    }

    @Override
    protected void deserialize(ByteBuffer buff) {
        this.mId = buff.getShort();
        buff.getShort(); // alignment
        this.mName = SDKString.deserializeString(buff);
        int nrValues = buff.getInt();
        // The capacity is clamped to between zero and the bytes left. A negative count gives an
        // empty list and the loop runs zero times, and a huge count cannot reserve more slots than
        // there are remaining bytes.
        mValues = new ArrayList<PSAttributeValue>(Math.max(0, Math.min(nrValues, buff.remaining())));
        for(int i=0; i<nrValues; ++i) {
            mValues.add(new PSAttributeValue(buff));
        }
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

    public ArrayList<PSAttributeValue> getValues() {
        return mValues;
    }

    public void setValues(ArrayList<PSAttributeValue> mValues) {
        this.mValues = mValues;
    }
}
