/*
 * Decodes a successful radial data object search. Its payload after the base OutMsg fields is a
 * single DataObjectSearchResults block, which the message fills in place and whose size it adds to
 * the base size.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;

/**
 * Instructs the client the dataobject search was performed successfully
 */
public class OutMsgDataobjectsearchRadialSearchSuccess extends OutMsg {
    private final DataObjectSearchResults mSearchResults = new DataObjectSearchResults();

    public OutMsgDataobjectsearchRadialSearchSuccess(ByteBuffer bb) {
        super();
        deserialize(bb);
    }

    @Override
    public void deserialize(ByteBuffer bb) {
        super.deserialize(bb);
        // The results block starts where the base fields end, so reading it before
        // super.deserialize would take bytes from the wrong place.
        mSearchResults.deserialize(bb);
    }

    @Override
    public int getSerializedSize() {
        int size = super.getSerializedSize();
        size += mSearchResults.getSerializedSize();
        return size;
    }

    /**
     * Search results
     */
    public DataObjectSearchResults getSearchResults() {
        // Returns the held results object itself, so changes made through it also change what
        // getSerializedSize reports.
        return mSearchResults;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer bb) {
            return new OutMsgDataobjectsearchRadialSearchSuccess(bb);
        }
    }
}
