/*
 * Decodes a success reply for loading a config sheet, which carries only the file path string
 * after the OutMsg header; the constructor fills it through deserialize, and getSerializedSize
 * adds SDKString's encoded size of that path to the header size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class OutMsgMaprendererLoadConfigSheetSuccess extends OutMsg {

    private String mFilepath;

    public OutMsgMaprendererLoadConfigSheetSuccess(ByteBuffer bb) {
        deserialize(bb);
    }

    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer bb) { return new OutMsgMaprendererLoadConfigSheetSuccess(bb); }
    }

    public void deserialize(ByteBuffer bb) {

        super.deserialize(bb);
        mFilepath = SDKString.deserializeString(bb);
    }

    public int getSerializedSize() {
        return super.getSerializedSize()
                + SDKString.getSerializedSize(mFilepath);
    }

    public String getFilepath() {
        return mFilepath;
    }
}
