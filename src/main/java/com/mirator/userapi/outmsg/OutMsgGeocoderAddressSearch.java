/*
 * Decodes a reply holding a list of GeocoderHouseNumberItem results. The constructor creates the
 * list before deserialize fills it. On the wire, the base fields are followed by an int count and
 * then that many items, each reading itself from the buffer. getSerializedSize adds up the same
 * parts.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.GeocoderHouseNumberItem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class OutMsgGeocoderAddressSearch extends OutMsg {
    private final ArrayList<GeocoderHouseNumberItem> mResultList;
    
    
    public OutMsgGeocoderAddressSearch(ByteBuffer buffer) {
        super();
        mResultList = new ArrayList<GeocoderHouseNumberItem>();
        deserialize(buffer);
    }

    @Override
    public void deserialize(ByteBuffer buffer) {
        super.deserialize(buffer);

        // The count comes straight from the buffer and sets how many items the loop reads next.
        int numItems = buffer.getInt();
        
        // Clearing makes a repeated deserialize replace the results instead of appending to them.
        // The list field is final, so it is refilled in place.
        mResultList.clear();
        //Always allocate memory in advance to avoid several reallocations what happens when adding each element.
        mResultList.ensureCapacity(numItems);
        for(int i = 0; i < numItems; i++) {
            mResultList.add( new GeocoderHouseNumberItem(buffer));
        }
    }

    @Override
    public int getSerializedSize() {
        int serializedSize = super.getSerializedSize();

        // Each item adds its own size to the total. For example, with base size B and two items of
        // 10 bytes each, the result is B + 4 + 20.
        serializedSize += 4; //vector size
        for(GeocoderHouseNumberItem obj : mResultList) {
            serializedSize += obj.getSerializedSize();
        }

        return serializedSize;
    }

    public ArrayList<GeocoderHouseNumberItem> getResultList() {
        return mResultList;
    }


    public static class Creator implements IOutMsgCreator {
        public OutMsg create(ByteBuffer buffer) {
            return new OutMsgGeocoderAddressSearch(buffer);
        }
    }
}
