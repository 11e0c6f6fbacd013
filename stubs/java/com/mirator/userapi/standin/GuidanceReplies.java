/*
 * Stand-in for the navigation engine (native libUserAPI): the replies for guidance (P5): starting and stopping guidance, guidance updates, trip computer and loop filter data.
 */
package com.mirator.userapi.standin;

import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.GeoCalc;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.UnitConvert;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class GuidanceReplies {

    /** Metres each loop filter (by its chain item handle) has counted since its last reset. */
    private static final Map<Integer, Double> sTravelled = new HashMap<>();
    private static GeoPos sLastFix;

    private GuidanceReplies() {}

    static void register() {
        sTravelled.clear();
        sLastFix = null;
        EngineStandIn.on(InMsgID.LOOPFILTER_RESET_DISTCNT, new EngineStandIn.Responder() {
            @Override
            public void respond(Request r) {
                boolean known = sTravelled.containsKey(r.getHandle());
                sTravelled.put(r.getHandle(), 0.0);
                EngineStandIn.send(new Reply(known ? OutMsgID.LOOPFILTER_RESET_DISTCNT_SUCCESS
                        : OutMsgID.LOOPFILTER_RESET_DISTCNT_FAILURE, r.getHandle()));
            }
        });
    }

    /** A GPS fix reached the engine (on its worker thread): the loop filters count the way travelled. */
    static void gpsData(double longitude, double latitude) {
        GeoPos fix = new GeoPos(UnitConvert.WGS84ToMercator_X(longitude), UnitConvert.WGS84ToMercator_Y(latitude));
        double step = sLastFix == null ? 0 : GeoCalc.geoDistance(sLastFix, fix);
        sLastFix = fix;
        // The loop filters are the chain items the app configured since the engine started;
        // one configured after the last fix starts counting from this one.
        Set<Integer> filters = new HashSet<>();
        for (Request r : EngineStandIn.received()) {
            if (r.getMsgId() == InMsgID.LOOPFILTER_CONFIGURE && filters.add(r.getHandle())
                    && !sTravelled.containsKey(r.getHandle())) {
                sTravelled.put(r.getHandle(), -step);
            }
        }
        sTravelled.keySet().retainAll(filters);
        for (Map.Entry<Integer, Double> e : sTravelled.entrySet()) {
            e.setValue(e.getValue() + step);
            EngineStandIn.send(new Reply(OutMsgID.LOOPFILTER_UPDATE, e.getKey()).putInt(0)
                    .putInt((int) Math.round(e.getValue())));
        }
    }
}
