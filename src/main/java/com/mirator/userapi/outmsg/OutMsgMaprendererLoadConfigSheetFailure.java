/*
 * Decodes a failure reply for loading a config sheet: after the OutMsg header it reads the file
 * path string, an int error code and a message string, in that order. getSerializedSize mirrors
 * the same layout, counting 4 bytes for the code and asking SDKString for each string's encoded
 * size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class OutMsgMaprendererLoadConfigSheetFailure extends OutMsg {

    private String mFilepath;
    private ConfigSheetLoadingErrors mLoadErrorCode;
    private String mMessage;

    public OutMsgMaprendererLoadConfigSheetFailure(ByteBuffer bb) {
        deserialize(bb);
    }

    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer bb) { return new OutMsgMaprendererLoadConfigSheetFailure(bb); }
    }

    public void deserialize(ByteBuffer bb) {

        super.deserialize(bb);
        mFilepath = SDKString.deserializeString(bb);
        // The raw int is converted through ConfigSheetLoadingErrors.mapIntToEnum rather than by
        // ordinal lookup.
        mLoadErrorCode = ConfigSheetLoadingErrors.mapIntToEnum(bb.getInt());
        mMessage = SDKString.deserializeString(bb);
    }

    public int getSerializedSize() {
        return super.getSerializedSize()
                + SDKString.getSerializedSize(mFilepath)
                + 4
                + SDKString.getSerializedSize(mMessage);
    }

    public String getFilepath() {
        return mFilepath;
    }

    public ConfigSheetLoadingErrors getLoadErrorCode() {
        return mLoadErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
