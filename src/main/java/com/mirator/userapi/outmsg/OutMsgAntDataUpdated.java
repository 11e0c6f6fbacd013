/*
 * Decodes a message that carries six ANT sensor data blocks and a tick counter. The constructor
 * calls deserialize, which reads the base message header, then each block in a fixed order, then a
 * 4-byte tick value. getSerializedSize adds up the same parts, so it and deserialize must change
 * together.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

public class OutMsgAntDataUpdated extends OutMsg {

    public static class Creator implements IOutMsgCreator {

        @Override
        public OutMsg create(ByteBuffer buffer) {
            return new OutMsgAntDataUpdated(buffer);
        }
    }

    public OutMsgAntDataUpdated(ByteBuffer buffer) {
        // The final block fields are initialised before this constructor body runs, so deserialize
        // fills existing objects rather than null ones.
        deserialize(buffer);
    }

    @Override
    public void deserialize(final ByteBuffer buffer) {

        super.deserialize(buffer);
        // Each block reads its own bytes from the shared buffer, so this sequence is the byte
        // layout of the message.
        mANTDataHRM.deserialize(buffer);
        mANTDataSC.deserialize(buffer);
        mANTDataC.deserialize(buffer);
        mANTDataS.deserialize(buffer);
        mANTDataP.deserialize(buffer);
        mANTDataT.deserialize(buffer);
        mTicks = buffer.getInt();
    }

    @Override
    public int getSerializedSize() {
        // The 4 counts the tick int read last in deserialize.
        return super.getSerializedSize() + 4 +
            mANTDataHRM.getSerializedSize() +
            mANTDataSC.getSerializedSize() +
            mANTDataC.getSerializedSize() +
            mANTDataS.getSerializedSize() +
            mANTDataP.getSerializedSize() +
            mANTDataT.getSerializedSize() ;
    }

    public ANTDataHRM getANTDataHRM() {
        return mANTDataHRM;
    }

    public ANTDataSC getANTDataSC() {
        return mANTDataSC;
    }

    public ANTDataC getANTDataC() {
        return mANTDataC;
    }

    public ANTDataS getANTDataS() {
        return mANTDataS;
    }

    public ANTDataP getANTDataP() {
        return mANTDataP;
    }

    public ANTDataT getANTDataT() {
        return mANTDataT;
    }

    public int getTicks() {
        return mTicks;
    }

    /**
     * Each object is created once; a later deserialize call overwrites its contents in place.
     */
    private final ANTDataHRM mANTDataHRM =  new ANTDataHRM();
    private final ANTDataSC mANTDataSC = new ANTDataSC();
    private final ANTDataC mANTDataC = new ANTDataC();
    private final ANTDataS mANTDataS = new ANTDataS();
    private final ANTDataP mANTDataP = new ANTDataP();
    private final ANTDataT mANTDataT = new ANTDataT();
    private int mTicks;
}
