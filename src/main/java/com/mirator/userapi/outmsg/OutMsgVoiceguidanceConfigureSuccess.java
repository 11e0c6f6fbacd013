/*
 * Decodes a voice-guidance configuration result from a ByteBuffer, reading the base message fields
 * first and then, in order, a count-prefixed list of announcers, a count-prefixed int array and a
 * string list of failed paths. getSerializedSize adds up the same layout, and the nested Creator
 * lets code holding only an IOutMsgCreator build this message from a buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.SDKStringList;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class OutMsgVoiceguidanceConfigureSuccess extends OutMsg {
    private final ArrayList<AnnouncerOut> mAnnouncers = new ArrayList<AnnouncerOut>();
    private int[] mFoundVGConfigs;
    private final SDKStringList mFailedAnnouncerPaths = new SDKStringList();

    public OutMsgVoiceguidanceConfigureSuccess(ByteBuffer ib){
        deserialize(ib);
    }

    @Override
    public void deserialize(ByteBuffer ib) {
        super.deserialize(ib);
        int nSize = ib.getInt();
        // Clearing first makes a repeated deserialize replace the announcers instead of appending
        // to the old ones.
        mAnnouncers.clear();
        mAnnouncers.ensureCapacity(nSize);
        // Each AnnouncerOut consumes its own bytes from the shared buffer, so the config count
        // below is read right after the last announcer.
        for(long i=0;i < (long) nSize;i+=1L){
            mAnnouncers.add(new AnnouncerOut(ib));
        }
        nSize = ib.getInt();
        // A negative count here makes the array allocation throw NegativeArraySizeException.
        mFoundVGConfigs = new int[nSize];
        for(long j = 0;j < (long) nSize;j+=1L){
            mFoundVGConfigs[(int)j] = ib.getInt();
        }
        mFailedAnnouncerPaths.deserialize(ib);
    }

    @Override
    public int getSerializedSize() {
        // The 8 covers the two 4-byte counts, e.g. three configs give 8 + 12 = 20 bytes before the
        // base, announcer and string sizes.
        int result = super.getSerializedSize() + 8 + mFoundVGConfigs.length * 4 + mFailedAnnouncerPaths.getSerializedSize();
        for(AnnouncerOut announcerOut : mAnnouncers){
            result += announcerOut.getSerializedSize();
        }
        return result;
    }

    public ArrayList<AnnouncerOut> getAnnouncers() {
        return mAnnouncers;
    }

    public int[] getFoundVGConfigs() {
        return mFoundVGConfigs;
    }

    public SDKStringList getFailedAnnouncerPaths() {
        return mFailedAnnouncerPaths;
    }

    public static class Creator implements IOutMsgCreator{

        @Override
        public OutMsg create(ByteBuffer ib) {
            return new OutMsgVoiceguidanceConfigureSuccess(ib);
        }
    }
}
