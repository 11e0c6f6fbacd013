/*
 * Stand-in for the navigation engine (native libUserAPI): the replies for destination entry:
 * geocoder, reverse geocoder, POI search, DTM elevation. Addresses come from the place list of the
 * web stand-in (stubs/web/places.csv, or -Dstub.web.dir); the geocoder's streets from stubs/engine/streets.csv
 * beside it; POIs from stubs/engine/pois.csv, placed around each search centre. The map's radial
 * data-object search (what is here) answers with the same POIs.
 */
package com.mirator.userapi.standin;

import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.common.ElevationPoint;
import com.mirator.userapi.common.GeoCalc;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.SDKString;
import com.mirator.userapi.common.UnitConvert;
import com.mirator.userapi.inmsg.RadialSearchParams;
import com.mirator.userapi.standin.EngineStandIn.Responder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class DestinationReplies {

    /** A place of the list: an address with a position. */
    static final class Place {
        String mName, mType, mStreet, mHouseNumber, mZip, mCity, mCountry, mIso;
        GeoPos mPos;
    }

    /** A street of the geocoder's list, its house numbers evenly along it. */
    static final class Street {
        String mIso, mState, mCity, mZip, mName;
        GeoPos mFrom, mTo;
        int mFirst, mLast, mIndex;

        GeoPos at(int number) {
            double f = mLast == mFirst ? 0 : (number - mFirst) / (double) (mLast - mFirst);
            return new GeoPos((int) (mFrom.getLongitude() + f * (mTo.getLongitude() - mFrom.getLongitude())),
                    (int) (mFrom.getLatitude() + f * (mTo.getLatitude() - mFrom.getLatitude())));
        }
    }

    /** A geocoder session: the country (or country_REGION) code, then the city and street set. */
    static final class Session {
        String mCountry, mCity;
        Street mStreet;
    }

    /** A result list: the cities (first street of each), streets, or house numbers of one street. */
    static final class Results {
        String mCountry;
        final List<Street> mStreets = new ArrayList<>();
        final List<Integer> mNumbers = new ArrayList<>();
    }

    /** A POI of a search: its category, position and name items (type, subtype, text). */
    static final class FoundPoi {
        int mCategory;
        GeoPos mPos;
        final List<Object[]> mNames = new ArrayList<>();
    }

    /** Positions this far from every listed place lie outside the stand-in's map data. */
    private static final int MAPPED_METERS = 30000;

    private static List<Place> sPlaces;
    private static List<Street> sStreets;
    // Touched only on the engine's worker thread.
    private static final Map<Integer, Session> sSessions = new HashMap<>();
    private static final Map<Integer, Results> sResults = new HashMap<>();
    private static final Map<Integer, GeoPos> sPoiCentres = new HashMap<>();
    private static final Map<Integer, List<FoundPoi>> sPoiLists = new HashMap<>();
    private static final Set<Integer> sSearches = new HashSet<>();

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

    static synchronized List<Street> streets() {
        if (sStreets == null) {
            sStreets = new ArrayList<>();
            try {
                for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.web.dir", "stubs/web"))
                        .resolveSibling("engine").resolve("streets.csv"), StandardCharsets.UTF_8)) {
                    String[] f = line.split(";", -1);
                    if (line.startsWith("#") || f.length < 11) {
                        continue;
                    }
                    Street s = new Street();
                    s.mIso = f[0].toUpperCase();
                    s.mState = f[1];
                    s.mCity = f[2];
                    s.mZip = f[3];
                    s.mName = f[4];
                    s.mFrom = pos(f[5], f[6]);
                    s.mTo = pos(f[7], f[8]);
                    s.mFirst = Integer.parseInt(f[9]);
                    s.mLast = Integer.parseInt(f[10]);
                    s.mIndex = sStreets.size();
                    sStreets.add(s);
                }
            } catch (IOException e) {
                System.err.println("engine stand-in: no street list: " + e);
            }
        }
        return sStreets;
    }

    private static GeoPos pos(String lat, String lon) {
        return new GeoPos(UnitConvert.WGS84ToMercator_X(Double.parseDouble(lon)),
                UnitConvert.WGS84ToMercator_Y(Double.parseDouble(lat)));
    }

    /** A country code covers a street if it is the street's country or a region (CC_STATE) of it. */
    private static boolean inCountry(String code, Street s) {
        String c = code.toUpperCase();
        return c.equals(s.mIso) || c.startsWith(s.mIso + "_");
    }

    /** Whether the text starts the name or one of its words; the next valid character is noted. */
    private static boolean matches(String name, String text, Set<Character> nvc) {
        String n = name.toUpperCase(), t = text.toUpperCase();
        if (n.startsWith(t)) {
            if (n.length() > t.length()) {
                nvc.add(n.charAt(t.length()));
            }
            return true;
        }
        return n.contains(" " + t) || n.contains("-" + t);
    }

    private static String nvc(Set<Character> chars) {
        StringBuilder b = new StringBuilder();
        for (char c : new TreeSet<>(chars)) {
            b.append(c);
        }
        return b.toString().toLowerCase();
    }

    /** Replies to a search with a new list of the results. */
    private static void sendList(OutMsgID id, Request r, Results results, Set<Character> nvc) {
        int handle = EngineStandIn.newHandle();
        sResults.put(handle, results);
        int size = results.mNumbers.isEmpty() ? results.mStreets.size() : results.mNumbers.size();
        EngineStandIn.send(new Reply(id, r.getHandle()).putInt(handle).putInt(size).putString(nvc(nvc)));
    }

    /** Answers a list access: the items from start to stop (inclusive) of the list named by the handle. */
    private static Responder access(final OutMsgID success, final OutMsgID failure, final int kind) {
        return new Responder() {
            @Override
            public void respond(Request r) {
                Results list = sResults.get(r.getHandle());
                ByteBuffer b = r.payload();
                int start = b.getInt();
                int stop = b.getInt();
                int size = list == null ? 0 : list.mNumbers.isEmpty() ? list.mStreets.size() : list.mNumbers.size();
                if (list == null || start < 0 || start > stop) {
                    EngineStandIn.send(new Reply(failure, r.getHandle()));
                    return;
                }
                stop = Math.min(stop, size - 1);
                Reply reply = new Reply(success, r.getHandle()).putInt(start).putInt(Math.max(0, stop - start + 1));
                for (int i = start; i <= stop; i++) {
                    Street s = kind == 2 ? list.mStreets.get(0) : list.mStreets.get(i);
                    if (kind == 0) {
                        reply.putInt(1).put(s.mFrom).putInt(351).putInt(0).putInt(0).putInt(s.mIndex)
                                .putString(s.mCity).putString(s.mZip).putString("").putString(list.mCountry);
                    } else if (kind == 1) {
                        reply.put(s.at((s.mFirst + s.mLast) / 2)).putInt(s.mIndex).putString(s.mName).putString(s.mZip)
                                .putString("").putString(s.mCity).putString(s.mCity).putString(list.mCountry).putInt(0);
                    } else {
                        int n = list.mNumbers.get(i);
                        reply.put(s.at(n)).putInt(s.mIndex * 10000 + n).putBool(n % 2 == 1).putString(String.valueOf(n))
                                .putString(s.mName).putString(s.mZip).putString("").putString(s.mCity).putString(s.mCity)
                                .putString(list.mCountry);
                    }
                }
                EngineStandIn.send(reply);
            }
        };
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

    /** The stand-in's terrain: a smooth, made-up height in metres for a position. */
    static int height(GeoPos pos) {
        double lat = UnitConvert.MercatorToWGS84_Y(pos.getLatitude());
        double lon = UnitConvert.MercatorToWGS84_X(pos.getLongitude());
        return (int) Math.round(1200 + 700 * Math.sin(lat * 40) * Math.cos(lon * 30) + 150 * Math.sin(lon * 170));
    }

    static void register() {
        registerGeocoder();
        registerPoiSearch();
        registerDataObjectSearch();
        // Heights along the given positions; a route's profile (handle and distance) is not known here.
        EngineStandIn.on(InMsgID.DTM_GENERATE_ELEVATION_PROFILE, new Responder() {
            @Override
            public void respond(Request r) {
                ByteBuffer b = r.payload();
                int session = EngineStandIn.newHandle();
                if (b.getInt() != 0) {
                    EngineStandIn.send(new Reply(OutMsgID.DTM_GENERATE_ELEVATION_PROFILE_STARTED_FAILURE, r.getHandle()));
                    return;
                }
                EngineStandIn.send(new Reply(OutMsgID.DTM_GENERATE_ELEVATION_PROFILE_STARTED_SUCCESS, session));
                int count = b.getInt();
                Reply reply = new Reply(OutMsgID.DTM_GENERATE_ELEVATION_PROFILE_SUCCESS, session).putInt(count);
                GeoPos last = null;
                for (int i = 0; i < count; i++) {
                    GeoPos pos = new GeoPos(b);
                    int step = last == null ? 0 : (int) Math.min(Short.MAX_VALUE, RouteReplies.meters(last, pos));
                    reply.put(new ElevationPoint(pos, height(pos), (short) step));
                    last = pos;
                }
                EngineStandIn.send(reply);
            }
        });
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
                    double d = RouteReplies.meters(pos, p.mPos);
                    if (hits.size() < max && (d <= radius || hits.isEmpty() && d <= MAPPED_METERS)) {
                        hits.add(p);
                    }
                }
                Reply reply = new Reply(OutMsgID.REVERSEGEOCODER_SEARCH_SUCCESS, session).putInt(hits.size());
                for (Place p : hits) {
                    int d = (int) RouteReplies.meters(pos, p.mPos);
                    boolean near = d <= radius;
                    reply.put(pos).put(near ? p.mPos : pos).put(p.mPos).putInt(near ? d : 0).putInt(0).putInt(0).putInt(0)
                            .putInt(0).putInt(0).putInt(0).putInt(0).putInt(0)
                            .putString(p.mIso.toUpperCase()).putString(p.mCity).putString("").putString(p.mZip)
                            .putString(near ? p.mStreet : "").putString(near ? p.mHouseNumber : "");
                }
                EngineStandIn.send(reply);
            }
        });
    }

    private static void registerGeocoder() {
        EngineStandIn.on(InMsgID.GEOCODER_CREATE_SESSION, new Responder() {
            @Override
            public void respond(Request r) {
                String code = SDKString.deserializeString(r.payload());
                if (code == null || code.isEmpty()) {
                    EngineStandIn.send(new Reply(OutMsgID.GEOCODER_CREATE_SESSION_FAILURE, r.getHandle()));
                    return;
                }
                int handle = EngineStandIn.newHandle();
                Session session = new Session();
                session.mCountry = code;
                sSessions.put(handle, session);
                Set<Character> nvc = new HashSet<>();
                for (Street s : streets()) {
                    if (inCountry(code, s)) {
                        matches(s.mCity, "", nvc);
                    }
                }
                EngineStandIn.send(new Reply(OutMsgID.GEOCODER_CREATE_SESSION_SUCCESS, handle));
                EngineStandIn.send(new Reply(OutMsgID.GEOCODER_SET_COUNTRY_SUCCESS, handle).putString(nvc(nvc)));
            }
        });
        EngineStandIn.on(InMsgID.GEOCODER_DESTROY_SESSION, new Responder() {
            @Override
            public void respond(Request r) {
                boolean known = sSessions.remove(r.getHandle()) != null;
                EngineStandIn.send(new Reply(known ? OutMsgID.GEOCODER_DESTROY_SESSION_SUCCESS
                        : OutMsgID.GEOCODER_DESTROY_SESSION_FAILURE, r.getHandle()));
            }
        });
        // Cities of the session's country whose name or postcode starts with the text.
        EngineStandIn.on(InMsgID.GEOCODER_SEARCH_CITY, new Responder() {
            @Override
            public void respond(Request r) {
                Session session = sSessions.get(r.getHandle());
                String text = SDKString.deserializeString(r.payload());
                if (session == null) {
                    EngineStandIn.send(new Reply(OutMsgID.GEOCODER_SEARCH_CITY_FAILURE, r.getHandle()));
                    return;
                }
                Results results = new Results();
                results.mCountry = session.mCountry;
                Set<Character> nvc = new HashSet<>();
                Set<String> cities = new HashSet<>();
                for (Street s : streets()) {
                    if (inCountry(session.mCountry, s) && (matches(s.mCity, text, nvc) || s.mZip.startsWith(text))
                            && cities.add(s.mCity + ";" + s.mZip)) {
                        results.mStreets.add(s);
                    }
                }
                sendList(OutMsgID.GEOCODER_SEARCH_CITY_SUCCESS, r, results, nvc);
            }
        });
        // The city is set by its first street; street tiles are missing where the city lies outside
        // every installed map region, as with a map of another region.
        EngineStandIn.on(InMsgID.GEOCODER_SET_CITY, new Responder() {
            @Override
            public void respond(Request r) {
                Session session = sSessions.get(r.getHandle());
                ByteBuffer b = r.payload();
                b.position(b.position() + 4 + 8 + 12);
                int ref = b.getInt();
                if (session == null || ref < 0 || ref >= streets().size()) {
                    EngineStandIn.send(new Reply(OutMsgID.GEOCODER_SET_CITY_FAILURE, r.getHandle()));
                    return;
                }
                Street city = streets().get(ref);
                session.mCity = city.mCity;
                boolean missing = !RouteReplies.inside(RouteReplies.regions(), city.mFrom);
                Set<Character> nvc = new HashSet<>();
                for (Street s : streets()) {
                    if (s.mCity.equals(city.mCity)) {
                        matches(s.mName, "", nvc);
                    }
                }
                EngineStandIn.send(new Reply(OutMsgID.GEOCODER_SET_CITY_SUCCESS, r.getHandle()).putString(nvc(nvc))
                        .putBool(false).putInt(missing ? 0 : 1).putInt(missing ? 1 : 0));
            }
        });
        EngineStandIn.on(InMsgID.GEOCODER_SEARCH_STREET, new Responder() {
            @Override
            public void respond(Request r) {
                Session session = sSessions.get(r.getHandle());
                String text = SDKString.deserializeString(r.payload());
                if (session == null || session.mCity == null) {
                    EngineStandIn.send(new Reply(OutMsgID.GEOCODER_SEARCH_STREET_FAILURE, r.getHandle()));
                    return;
                }
                Results results = new Results();
                results.mCountry = session.mCountry;
                Set<Character> nvc = new HashSet<>();
                for (Street s : streets()) {
                    if (s.mCity.equals(session.mCity) && inCountry(session.mCountry, s) && matches(s.mName, text, nvc)) {
                        results.mStreets.add(s);
                    }
                }
                sendList(OutMsgID.GEOCODER_SEARCH_STREET_SUCCESS, r, results, nvc);
            }
        });
        EngineStandIn.on(InMsgID.GEOCODER_SET_STREET, new Responder() {
            @Override
            public void respond(Request r) {
                Session session = sSessions.get(r.getHandle());
                ByteBuffer b = r.payload();
                b.position(b.position() + 8);
                int ref = b.getInt();
                if (session == null || ref < 0 || ref >= streets().size()) {
                    EngineStandIn.send(new Reply(OutMsgID.GEOCODER_SET_STREET_FAILURE, r.getHandle()));
                    return;
                }
                session.mStreet = streets().get(ref);
                EngineStandIn.send(new Reply(OutMsgID.GEOCODER_SET_STREET_SUCCESS, r.getHandle()).putString(""));
            }
        });
        EngineStandIn.on(InMsgID.GEOCODER_SEARCH_HOUSENUMBER, new Responder() {
            @Override
            public void respond(Request r) {
                Session session = sSessions.get(r.getHandle());
                String text = SDKString.deserializeString(r.payload());
                if (session == null || session.mStreet == null) {
                    EngineStandIn.send(new Reply(OutMsgID.GEOCODER_SEARCH_HOUSENUMBER_FAILURE, r.getHandle()));
                    return;
                }
                Results results = new Results();
                results.mCountry = session.mCountry;
                Set<Character> nvc = new HashSet<>();
                results.mStreets.add(session.mStreet);
                for (int n = session.mStreet.mFirst; n <= session.mStreet.mLast; n++) {
                    if (matches(String.valueOf(n), text, nvc)) {
                        results.mNumbers.add(n);
                    }
                }
                sendList(OutMsgID.GEOCODER_SEARCH_HOUSENUMBER_SUCCESS, r, results, nvc);
            }
        });
        EngineStandIn.on(InMsgID.GEOCODER_ACCESS_CITY_RESULTS, access(OutMsgID.GEOCODER_ACCESS_CITY_RESULTS_SUCCESS,
                OutMsgID.GEOCODER_ACCESS_CITY_RESULTS_FAILURE, 0));
        EngineStandIn.on(InMsgID.GEOCODER_ACCESS_STREET_RESULTS, access(OutMsgID.GEOCODER_ACCESS_STREET_RESULTS_SUCCESS,
                OutMsgID.GEOCODER_ACCESS_STREET_RESULTS_FAILURE, 1));
        EngineStandIn.on(InMsgID.GEOCODER_ACCESS_HOUSENUMBER_RESULTS, access(OutMsgID.GEOCODER_ACCESS_HOUSENUMBER_RESULTS_SUCCESS,
                OutMsgID.GEOCODER_ACCESS_HOUSENUMBER_RESULTS_FAILURE, 2));
    }

    /** The POIs of the list around the centre, in the categories (all if none) and within the radius. */
    private static List<FoundPoi> pois(GeoPos centre, int radius, List<Integer> categories) {
        List<FoundPoi> found = new ArrayList<>();
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(System.getProperty("stub.web.dir", "stubs/web"))
                    .resolveSibling("engine").resolve("pois.csv"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("engine stand-in: no POI list: " + e);
            return found;
        }
        for (String line : lines) {
            String[] f = line.split(";", -1);
            if (line.startsWith("#") || f.length < 9 || !(categories.isEmpty() || categories.contains(Integer.parseInt(f[0])))) {
                continue;
            }
            FoundPoi poi = new FoundPoi();
            poi.mCategory = Integer.parseInt(f[0]);
            poi.mPos = new GeoPos(centre.getLongitude() + GeoCalc.toMercatorMeter(centre.getLatitude(), Integer.parseInt(f[7])),
                    centre.getLatitude() + GeoCalc.toMercatorMeter(centre.getLatitude(), Integer.parseInt(f[8])));
            if (radius > 0 && RouteReplies.meters(centre, poi.mPos) > radius) {
                continue;
            }
            Place near = nearest(poi.mPos).get(0);
            // name type 1 native name, 8 ISO code, 11 POI text with its subtype (zip, city, street, number, phone, mail, url)
            poi.mNames.add(new Object[] {1, 0, f[1]});
            poi.mNames.add(new Object[] {8, 0, near.mIso.toUpperCase()});
            String[] texts = {near.mZip, near.mCity, f[2], f[3], f[4], f[5], f[6]};
            for (int i = 0; i < texts.length; i++) {
                if (!texts[i].isEmpty()) {
                    poi.mNames.add(new Object[] {11, i, texts[i]});
                }
            }
            found.add(poi);
        }
        return found;
    }

    private static List<Integer> ints(ByteBuffer b) {
        List<Integer> values = new ArrayList<>();
        for (int n = b.getInt(); n > 0; n--) {
            values.add(b.getInt());
        }
        return values;
    }

    private static int newPoiList(List<FoundPoi> pois) {
        int handle = EngineStandIn.newHandle();
        sPoiLists.put(handle, pois);
        return handle;
    }

    private static void registerPoiSearch() {
        // A new session per search (the old one is destroyed by the app); the POIs found are kept
        // for the session's lists. Search areas are circles around the centre (type 1).
        EngineStandIn.on(InMsgID.POISEARCH_SEARCH_POIS, new Responder() {
            @Override
            public void respond(Request r) {
                ByteBuffer b = r.payload();
                int max = b.getInt();
                GeoPos centre = new GeoPos(b);
                int radius = 0;
                for (int n = b.getInt(); n > 0; n--) {
                    int type = b.getInt();
                    int[] v = new int[type == 1 ? 3 : type == 2 ? 4 : type == 3 ? 6 : 0];
                    for (int i = 0; i < v.length; i++) {
                        v[i] = b.getInt();
                    }
                    if (type == 1) {
                        centre = new GeoPos(v[0], v[1]);
                        radius = Math.max(radius, v[2]);
                    }
                }
                List<Integer> categories = ints(b);
                int session = EngineStandIn.newHandle();
                List<FoundPoi> found = pois(centre, radius, categories);
                while (max > 0 && found.size() > max) {
                    found.remove(found.size() - 1);
                }
                sPoiCentres.put(session, centre);
                sPoiLists.put(-session, found);
                EngineStandIn.send(new Reply(OutMsgID.POISEARCH_SEARCH_POIS_HANDLE_SUCCESS, session));
                Reply done = new Reply(OutMsgID.POISEARCH_SEARCH_POIS_SUCCESS, session).putInt(0).putInt(0);
                List<Integer> seen = new ArrayList<>();
                for (FoundPoi poi : found) {
                    if (!seen.contains(poi.mCategory)) {
                        seen.add(poi.mCategory);
                    }
                }
                done.putInts(toArray(seen)).putInt(0);
                EngineStandIn.send(done);
            }
        });
        EngineStandIn.on(InMsgID.POISEARCH_CREATE_POI_LIST, new Responder() {
            @Override
            public void respond(Request r) {
                List<FoundPoi> found = sPoiLists.get(-r.getHandle());
                if (found == null) {
                    EngineStandIn.send(new Reply(OutMsgID.POISEARCH_CREATE_POI_LIST_FAILURE, r.getHandle()));
                    return;
                }
                EngineStandIn.send(new Reply(OutMsgID.POISEARCH_CREATE_POI_LIST_SUCCESS, r.getHandle())
                        .putInt(newPoiList(new ArrayList<>(found))).putInt(found.size()).putString(""));
            }
        });
        EngineStandIn.on(InMsgID.POISEARCH_SORT_POI_LIST, new Responder() {
            @Override
            public void respond(Request r) {
                ByteBuffer b = r.payload();
                int list = b.getInt();
                b.getInt();
                final GeoPos pos = new GeoPos(b);
                List<FoundPoi> pois = sPoiLists.get(list);
                if (pois == null) {
                    EngineStandIn.send(new Reply(OutMsgID.POISEARCH_SORT_POI_LIST_FAILURE, r.getHandle()));
                    return;
                }
                List<FoundPoi> sorted = new ArrayList<>(pois);
                Collections.sort(sorted, new Comparator<FoundPoi>() {
                    @Override
                    public int compare(FoundPoi a, FoundPoi c) {
                        return Double.compare(GeoCalc.geoDistance(pos, a.mPos), GeoCalc.geoDistance(pos, c.mPos));
                    }
                });
                EngineStandIn.send(new Reply(OutMsgID.POISEARCH_SORT_POI_LIST_SUCCESS, r.getHandle()).putInt(list)
                        .putInt(newPoiList(sorted)));
            }
        });
        EngineStandIn.on(InMsgID.POISEARCH_FILTER_POI_LIST, new Responder() {
            @Override
            public void respond(Request r) {
                ByteBuffer b = r.payload();
                int list = b.getInt();
                List<Integer> categories = ints(b);
                List<FoundPoi> pois = sPoiLists.get(list);
                if (pois == null) {
                    EngineStandIn.send(new Reply(OutMsgID.POISEARCH_FILTER_POI_LIST_FAILURE, r.getHandle()));
                    return;
                }
                List<FoundPoi> kept = new ArrayList<>();
                for (FoundPoi poi : pois) {
                    if (categories.isEmpty() || categories.contains(poi.mCategory)) {
                        kept.add(poi);
                    }
                }
                EngineStandIn.send(new Reply(OutMsgID.POISEARCH_FILTER_POI_LIST_SUCCESS, r.getHandle()).putInt(list)
                        .putInt(newPoiList(kept)).putInt(kept.size()).putString(""));
            }
        });
        EngineStandIn.on(InMsgID.POISEARCH_ACCESS_POI_LIST, new Responder() {
            @Override
            public void respond(Request r) {
                ByteBuffer b = r.payload();
                int list = b.getInt();
                int start = b.getInt();
                int stop = b.getInt();
                List<FoundPoi> pois = sPoiLists.get(list);
                GeoPos centre = sPoiCentres.get(r.getHandle());
                if (pois == null || start < 0 || start > stop) {
                    EngineStandIn.send(new Reply(OutMsgID.POISEARCH_ACCESS_POI_LIST_FAILURE, r.getHandle()));
                    return;
                }
                stop = Math.min(stop, pois.size() - 1);
                Reply reply = new Reply(OutMsgID.POISEARCH_ACCESS_POI_LIST_SUCCESS, r.getHandle()).putInt(list).putInt(start)
                        .putInt(Math.max(0, stop - start + 1));
                for (int i = start; i <= stop; i++) {
                    FoundPoi poi = pois.get(i);
                    putPoi(reply, poi, centre);
                }
                EngineStandIn.send(reply);
            }
        });
        EngineStandIn.on(InMsgID.POISEARCH_DESTROY_POI_LIST, new Responder() {
            @Override
            public void respond(Request r) {
                int list = r.payload().getInt();
                boolean known = sPoiLists.remove(list) != null;
                EngineStandIn.send(new Reply(known ? OutMsgID.POISEARCH_DESTROY_POI_LIST_SUCCESS
                        : OutMsgID.POISEARCH_DESTROY_POI_LIST_FAILURE, r.getHandle()).putInt(list));
            }
        });
        EngineStandIn.on(InMsgID.POISEARCH_DESTROY_SESSION, new Responder() {
            @Override
            public void respond(Request r) {
                boolean known = sPoiCentres.remove(r.getHandle()) != null;
                sPoiLists.remove(-r.getHandle());
                EngineStandIn.send(new Reply(known ? OutMsgID.POISEARCH_DESTROY_SESSION_SUCCESS
                        : OutMsgID.POISEARCH_DESTROY_SESSION_FAILURE, r.getHandle()));
            }
        });
    }

    /** A POI as the engine lists it; its distance from the centre in Mercator metres. */
    private static void putPoi(Reply reply, FoundPoi poi, GeoPos centre) {
        double dx = centre == null ? 0 : poi.mPos.getLongitude() - centre.getLongitude();
        double dy = centre == null ? 0 : poi.mPos.getLatitude() - centre.getLatitude();
        // category id and attribute flags: two little-endian shorts
        reply.putInt(poi.mCategory & 0xffff).putInt((int) Math.sqrt(dx * dx + dy * dy)).putInt(0).putInt(0)
                .put(poi.mPos).putInt(poi.mNames.size());
        for (Object[] name : poi.mNames) {
            reply.putInt((Integer) name[0]).putInt((Integer) name[1]).putString("ger").putString((String) name[2]);
        }
    }

    private static void registerDataObjectSearch() {
        // A radial search (the map's "what is here") runs at once and stays open until destroyed.
        // Its POIs are those of the list around the centre within the radius (Mercator metres), in
        // each detailed-POI list asked for; the stand-in has no other data objects (routes, tile
        // decorations, tour destinations, map POIs), so those lists stay empty.
        EngineStandIn.on(InMsgID.DATAOBJECTSEARCH_RADIAL_SEARCH, new Responder() {
            @Override
            public void respond(Request r) {
                ByteBuffer b = r.payload();
                GeoPos centre = new GeoPos(b);
                int radius = b.getInt();
                b.getInt(); // resolution
                int max = b.getInt();
                List<Integer> types = ints(b);
                int search = EngineStandIn.newHandle();
                sSearches.add(search);
                EngineStandIn.send(new Reply(OutMsgID.DATAOBJECTSEARCH_STARTED, search));
                List<FoundPoi> found = new ArrayList<>();
                for (FoundPoi poi : pois(centre, 0, Collections.<Integer>emptyList())) {
                    double dx = poi.mPos.getLongitude() - centre.getLongitude();
                    double dy = poi.mPos.getLatitude() - centre.getLatitude();
                    if (found.size() < max && Math.sqrt(dx * dx + dy * dy) <= radius) {
                        found.add(poi);
                    }
                }
                Reply reply = new Reply(OutMsgID.DATAOBJECTSEARCH_RADIAL_SEARCH_SUCCESS, search).putInt(0).putInt(0)
                        .putInt(0).putInt(0);
                for (RadialSearchParams.DataObjectType type : new RadialSearchParams.DataObjectType[] {
                        RadialSearchParams.DataObjectType.DOT_POIS_DETAILED, RadialSearchParams.DataObjectType.DOT_POIS_IN_DECORATIONS}) {
                    boolean asked = types.contains(type.ordinal());
                    reply.putInt(asked ? found.size() : 0);
                    for (int i = 0; asked && i < found.size(); i++) {
                        putPoi(reply, found.get(i), centre);
                    }
                }
                EngineStandIn.send(reply);
            }
        });
        EngineStandIn.on(InMsgID.DATAOBJECTSEARCH_DESTROY, new Responder() {
            @Override
            public void respond(Request r) {
                EngineStandIn.send(new Reply(sSearches.remove(r.getHandle()) ? OutMsgID.DATAOBJECTSEARCH_DESTROY_SUCCESS
                        : OutMsgID.DATAOBJECTSEARCH_DESTROY_FAILURE, r.getHandle()));
            }
        });
    }

    private static int[] toArray(List<Integer> values) {
        int[] a = new int[values.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = values.get(i);
        }
        return a;
    }
}
