/*
 * Stand-in for the navigation engine (native libUserAPI): the replies for destination entry (P3):
 * geocoder, reverse geocoder, POI search, DTM elevation. Addresses come from the place list of the
 * web stand-in (stubs/web/places.csv, or -Dstub.web.dir).
 */
package com.mirator.userapi.standin;

import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.GeoCalc;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.UnitConvert;
import com.mirator.userapi.standin.EngineStandIn.Responder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class DestinationReplies {

    /** A place of the list: an address with a position. */
    static final class Place {
        String mName, mType, mStreet, mHouseNumber, mZip, mCity, mCountry, mIso;
        GeoPos mPos;
    }

    /** Positions this far from every listed place lie outside the stand-in's map data. */
    private static final int MAPPED_METERS = 30000;

    private static List<Place> sPlaces;

    private DestinationReplies() {}

    static synchronized List<Place> places() {
        if (sPlaces == null) {
            sPlaces = new ArrayList<>();
            try {
                for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.web.dir", "stubs/web"), "places.csv"),
                        StandardCharsets.UTF_8)) {
                    String[] f = line.split(";", -1);
                    if (line.startsWith("#") || f.length < 11) {
                        continue;
                    }
                    Place p = new Place();
                    p.mName = f[0];
                    p.mType = f[1];
                    p.mStreet = f[2];
                    p.mHouseNumber = f[3];
                    p.mZip = f[4];
                    p.mCity = f[5];
                    p.mCountry = f[7];
                    p.mIso = f[8];
                    p.mPos = new GeoPos(UnitConvert.WGS84ToMercator_X(Double.parseDouble(f[10])),
                            UnitConvert.WGS84ToMercator_Y(Double.parseDouble(f[9])));
                    sPlaces.add(p);
                }
            } catch (IOException e) {
                System.err.println("engine stand-in: no place list: " + e);
            }
        }
        return sPlaces;
    }

    /** The places sorted by their distance from pos. */
    static List<Place> nearest(final GeoPos pos) {
        List<Place> sorted = new ArrayList<>(places());
        Collections.sort(sorted, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(GeoCalc.geoDistance(pos, a.mPos), GeoCalc.geoDistance(pos, b.mPos));
            }
        });
        return sorted;
    }

    static void register() {
        // The addressed points within the radius, nearest first; where there is none but the
        // position lies in mapped land, the locality of the nearest place, at the position itself.
        EngineStandIn.on(InMsgID.REVERSEGEOCODER_SEARCH, new Responder() {
            @Override
            public void respond(Request r) {
                ByteBuffer b = r.payload();
                GeoPos pos = new GeoPos(b);
                int radius = b.getInt();
                int max = b.getInt();
                int session = EngineStandIn.newHandle();
                EngineStandIn.send(new Reply(OutMsgID.REVERSEGEOCODER_HANDLE_SUCCESS, session));
                List<Place> hits = new ArrayList<>();
                for (Place p : nearest(pos)) {
                    double d = GeoCalc.geoDistance(pos, p.mPos);
                    if (hits.size() < max && (d <= radius || hits.isEmpty() && d <= MAPPED_METERS)) {
                        hits.add(p);
                    }
                }
                Reply reply = new Reply(OutMsgID.REVERSEGEOCODER_SEARCH_SUCCESS, session).putInt(hits.size());
                for (Place p : hits) {
                    int d = (int) GeoCalc.geoDistance(pos, p.mPos);
                    boolean near = d <= radius;
                    reply.put(pos).put(near ? p.mPos : pos).put(p.mPos).putInt(near ? d : 0).putInt(0).putInt(0).putInt(0)
                            .putInt(0).putInt(0).putInt(0).putInt(0).putInt(0)
                            .putString(p.mCountry).putString(p.mCity).putString("").putString(p.mZip)
                            .putString(near ? p.mStreet : "").putString(near ? p.mHouseNumber : "");
                }
                EngineStandIn.send(reply);
            }
        });
    }
}
