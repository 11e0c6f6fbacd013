/*
 * Decodes the success reply to a route statistics request: the constructor calls deserialize,
 * which reads the message header and then the statistics block, and getDistances exposes the
 * decoded distances.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.common.RouteStatistics;

import java.nio.ByteBuffer;

public class OutMsgRoutingGetRouteStatsSuccess extends OutMsg {
    /**
     * Created with the object so deserialize, called from the constructor, has a target to fill in
     * place.
     */
    private final RouteStatistics mDistanceStats = new RouteStatistics();

    public static class Creator implements IOutMsgCreator {
        @Override
        public OutMsg create(ByteBuffer data) {
            return new OutMsgRoutingGetRouteStatsSuccess(data);
        }
    }

    public OutMsgRoutingGetRouteStatsSuccess(ByteBuffer data) {
        deserialize(data);
    }

    /**
     * The header must be read first because the statistics block starts where the header ends in
     * the buffer.
     */
    @Override
    public void deserialize(ByteBuffer data) {
        super.deserialize(data);
        mDistanceStats.deserialize(data);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + mDistanceStats.getSerializedSize();
    }

    public int[] getDistances() { return mDistanceStats.getDistances(); }
}
