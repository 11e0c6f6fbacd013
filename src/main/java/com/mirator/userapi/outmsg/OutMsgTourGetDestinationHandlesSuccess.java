/*
 * Decodes a count-prefixed list of destination handles into an ArrayList, which the getter exposes
 * directly and ToString formats as text. deserialize and getSerializedSize agree on the layout: a
 * 4-byte count followed by one 4-byte int per handle.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Success message delivering a list of the tour's destination handles.
 */
public class OutMsgTourGetDestinationHandlesSuccess extends OutMsg {

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer aData) {
            return new OutMsgTourGetDestinationHandlesSuccess(aData);
        }
    }

    private final ArrayList<Integer> mDestinationHandleList = new ArrayList<Integer>();

    public OutMsgTourGetDestinationHandlesSuccess(ByteBuffer aData) {
        deserialize(aData);
    }

    public ArrayList<Integer> getDestinationHandleList() {
        return mDestinationHandleList;
    }

    /**
     * Gives "()" for an empty list and "(3, 7, 9)" for handles 3, 7 and 9; the first element is
     * written before the loop, so commas appear only between items.
     */
    public String ToString() {
        if (mDestinationHandleList.isEmpty())
            return "()";
        StringBuilder builder = new StringBuilder(String.format("(%d", mDestinationHandleList.get(0)));
        for (int i = 1; i < mDestinationHandleList.size(); i++)
            builder.append(String.format(", %d", mDestinationHandleList.get(i)));
        return builder.append(")").toString();
    }

    @Override
    public void deserialize(ByteBuffer aData) {
        super.deserialize(aData);
        int numHandles = aData.getInt();
        // Clearing first makes a repeat deserialize replace the list rather than append to it; a
        // zero or negative count leaves the list empty.
        mDestinationHandleList.clear();
        mDestinationHandleList.ensureCapacity(numHandles);
        for (int i = 0; i < numHandles; i++)
            mDestinationHandleList.add(aData.getInt());

    }

    @Override
    public int getSerializedSize() {
        // Three handles give the base size plus 4 plus 12 bytes.
        return super.getSerializedSize() + 4
                + mDestinationHandleList.size() * 4; // int for each destination.
    }

}
