/*
 * Builds the request that configures map-data POIs. It sends three session memory values, then a
 * count of POI configurations, then each configuration serialized in list order.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgMapdataConfigurePois  extends InMsg{

    int mSessionPageSize;
    int mSessionInitialMemSize;
    int mSessionMaxMemSize;
    ArrayList<MapDataPoiConfig> mPoiConfigs;

    public InMsgMapdataConfigurePois(int sessionPageSize, int sessionInitialMemSize,
                                     int sessionMaxMemSize, ArrayList<MapDataPoiConfig> poiConfigs) {
        super(InMsgID.MAPDATA_CONFIGURE_POIS);
        mSessionPageSize = sessionPageSize;
        mSessionInitialMemSize = sessionInitialMemSize;
        mSessionMaxMemSize = sessionMaxMemSize;
        mPoiConfigs = poiConfigs;
    }

    @Override
    public void serialize(ByteBuffer buf) {
        super.serialize(buf);
        buf.putInt(mSessionPageSize);
        buf.putInt(mSessionInitialMemSize);
        buf.putInt(mSessionMaxMemSize);
        buf.putInt(mPoiConfigs.size());
        for ( MapDataPoiConfig elm: mPoiConfigs ){
            elm.serialize(buf);
        }
    };

    @Override
    public int getSerializedSize() {
        // Adds up the size of every configuration first; an empty list adds 0.
        int nofBytesPoiConfigs = 0;
        for (MapDataPoiConfig elm: mPoiConfigs ){
            nofBytesPoiConfigs += elm.getSerializedSize();
        }

        // The 16 bytes are the three session ints plus the 4-byte list count written before the
        // configurations. With two 12-byte configurations the payload is 16 + 24 = 40 bytes.
        return super.getSerializedSize()
                + 4 * 4  // mSessionPageSize etc
                + nofBytesPoiConfigs;  // poiconfigs
    };
}
