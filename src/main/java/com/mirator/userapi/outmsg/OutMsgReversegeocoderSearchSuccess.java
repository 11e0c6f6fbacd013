/*
 * Decodes a successful reverse-geocoder reply: after the OutMsg base fields comes a 4-byte count,
 * then that many ReverseGeocoderSearchResult records, each read in turn from the same buffer.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class OutMsgReversegeocoderSearchSuccess extends OutMsg {
    private final ArrayList<ReverseGeocoderSearchResult> mResultList = new ArrayList<ReverseGeocoderSearchResult>();

    public OutMsgReversegeocoderSearchSuccess(ByteBuffer p_buffer) {
        deserialize(p_buffer);
    }

    @Override
    public void deserialize(ByteBuffer p_buffer) {
        super.deserialize(p_buffer);

        int size = p_buffer.getInt();
        // Clearing first means a repeated deserialize on the same object replaces the earlier
        // results instead of appending to them.
        mResultList.clear();
        mResultList.ensureCapacity(size);
        // A count of zero skips the loop and leaves the list empty.
        for (int i = 0; i < size; i++) {
            mResultList.add(new ReverseGeocoderSearchResult(p_buffer));
        }
    }

    @Override
    public int getSerializedSize() {
        int sizeInBytes = super.getSerializedSize();

        // Example: two results of 20 bytes each add 4 + 20 + 20 = 44 bytes after the base size.
        sizeInBytes += 4; // add size

        for (ReverseGeocoderSearchResult location : mResultList)
            sizeInBytes += location.getSerializedSize();

        return sizeInBytes;
    }

    /**
     * The list of returned locations.<br>
     * The list holds 0 or more locations.
     */
    public ArrayList<ReverseGeocoderSearchResult> getResultList() {
        // The live list is returned, so a caller's changes show in later getSerializedSize
        // results.
        return mResultList;
    }

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer p_buffer) {
            return new OutMsgReversegeocoderSearchSuccess(p_buffer);
        }
    }
}
