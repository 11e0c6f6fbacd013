/*
 * Builds the request that tells the index which map directories to use and which directory index
 * each map type should prefer. serialize writes the priority array first and the directory list
 * second. Both follow a base header that carries request ID 0.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKStringList;

import java.nio.ByteBuffer;

public class InMsgIndexConfigureDataDirectories extends InMsg{

    /** The priority-list mapping the MapTypes to the index of the map-directory. */
    private int[] mMapTypePriorityList;

    private SDKStringList mMapDirectories;

    /**
     * Neither argument may be null: the directory array is wrapped in an SDKStringList here, and
     * the array length is read in getSerializedSize.
     */
    public InMsgIndexConfigureDataDirectories(String[] mapDirectories, int[] mapTypePriorityList) {
        super(InMsgID.INDEX_CONFIGURE_DATA_DIRECTORIES, 0);

        mMapTypePriorityList = mapTypePriorityList;
        mMapDirectories = new SDKStringList(mapDirectories);
    }

    @Override
    public void serialize(ByteBuffer buf) {
        super.serialize(buf);

        writeIntArray(mMapTypePriorityList, buf);
        mMapDirectories.serialize(buf);
    }

    @Override
    public int getSerializedSize() {
        // For the priority array, this counts a 4-byte length plus 4 bytes per entry, which is the
        // layout writeIntArray has to produce. A 3-entry list gives 4 + 12 = 16 bytes.
        return super.getSerializedSize()
                + mMapDirectories.getSerializedSize()
                + 4 * mMapTypePriorityList.length
                + 4 /* mMapTypePriorityList.length */;
    }
}
