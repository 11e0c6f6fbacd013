/*
 * Runs a geocoding dialogue of city, then street, then house number over a message service. Each
 * search sends a request through a synced sequence and blocks until a success reply arrives. It
 * then wraps the reply's list handle, length and next-valid characters in a PagedList, whose
 * access callback fetches result pages later. Two flags enforce the order of calls: searchStreet
 * needs setCity first, and searchHouseNumber needs both setCity and setStreet. Every request and
 * reply exchange, page fetches included, runs inside a synchronized block on one shared lock, so
 * only one exchange per session is in flight at a time.
 */
package com.mirator.fona.model.geocoder;

import com.mirator.fona.integration.FonaIntegrationException;
import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.Sequence;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaService;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.RandomAccessListChunk;
import com.mirator.userapi.RandomAccessListItem;
import com.mirator.userapi.common.GeocoderCityItem;
import com.mirator.userapi.common.GeocoderHouseNumberItem;
import com.mirator.userapi.common.GeocoderStreetItem;
import com.mirator.userapi.inmsg.InMsgAccessRandomListData;
import com.mirator.userapi.inmsg.InMsgGeocoderSearchCity;
import com.mirator.userapi.inmsg.InMsgGeocoderSearchHouseNumber;
import com.mirator.userapi.inmsg.InMsgGeocoderSearchStreet;
import com.mirator.userapi.inmsg.InMsgGeocoderSetCity;
import com.mirator.userapi.inmsg.InMsgGeocoderSetStreet;
import com.mirator.userapi.outmsg.OutMsgGeocoderSearchSuccess;
import com.mirator.userapi.outmsg.OutMsgGeocoderSetCitySuccess;

import java.util.Arrays;

import timber.log.Timber;

public class GeocoderSession extends FonaService {

    /**
     * Handle passed to every SequenceBuilder and request in the search and set methods; the
     * list-access methods use the handle they are given instead.
     */
    private int mHandle;
    private IUnavService mUnavService;
    /**
     * Set only by setCity and setStreet and never cleared, so once set the later search steps stay
     * allowed for the life of the session.
     */
    private boolean mCitySet = false;
    private boolean mStreetSet = false;
    /**
     * Single monitor shared by all methods, serialising every sequence.start call on this session,
     * including page fetches triggered later from a PagedList.
     */
    private Object mLock = new Object();

    protected GeocoderSession(int handle, IUnavService unavService) {
        mHandle = handle;
        mUnavService = unavService;
    }

    public int getHandle() {
        return mHandle;
    }

    /**
     * UserApiError from the request is rethrown unchanged, so it propagates to the caller. The
     * returned list has fetched no pages yet, and its session handle is -1 because the
     * four-argument PagedList constructor is used.
     */
    public IPagedList<GeocoderCityItem> searchCity(String q) {
        Timber.d("searchCity '" + q + "' handle : " + getHandle());

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, mHandle);
        sequenceBuilder.first(
                InMsgID.GEOCODER_SEARCH_CITY,
                OutMsgID.GEOCODER_SEARCH_CITY_SUCCESS,
                OutMsgID.GEOCODER_SEARCH_CITY_FAILURE
        );

        Sequence sequence = sequenceBuilder.syncedSequence();
        OutMsgGeocoderSearchSuccess reply;
        InMsgGeocoderSearchCity request = new InMsgGeocoderSearchCity(mHandle, q);


        synchronized (mLock) {
            try {
                reply = (OutMsgGeocoderSearchSuccess) sequence.start(request);
            } catch (UserApiError userApiError) {
                throw userApiError;
            }
        }


        // a negative list length is treated as an unbounded list
        char[] nextValidChars = reply.getNvc().toCharArray();
        int listLength = reply.getListLength();
        // For example, a reported length of -1 becomes Integer.MAX_VALUE, and the PagedList keeps
        // offering pages until a short page trims its length.
        int length = listLength < 0 ? Integer.MAX_VALUE : listLength;

        // PagedList calls this with its list handle as the first argument, so page requests are
        // addressed to the result list's handle rather than to mHandle.
        IPagedList.AccessFunction<GeocoderCityItem> access = new IPagedList.AccessFunction<GeocoderCityItem>() {

            @Override
            public GeocoderCityItem[] accessList(int sessionHandle, int startIndex, int stopIndex) {
                return accessCityList(sessionHandle, startIndex, stopIndex);
            }
        };

        return new PagedList<>(access, reply.getListHandle(), length, nextValidChars);
    }

    /**
     * Returns true only when the success reply reports zero missing street tiles, and false on any
     * UserApiError.
     */
    public boolean setCity(GeocoderCityItem item) {
        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, mHandle);
        sequenceBuilder.first(
                InMsgID.GEOCODER_SET_CITY,
                OutMsgID.GEOCODER_SET_CITY_SUCCESS,
                OutMsgID.GEOCODER_SET_CITY_FAILURE
        );

        Sequence sequence = sequenceBuilder.syncedSequence();
        InMsgGeocoderSetCity request = new InMsgGeocoderSetCity(mHandle, item);

        synchronized (mLock) {
            try {
                OutMsgGeocoderSetCitySuccess reply = (OutMsgGeocoderSetCitySuccess) sequence.start(request);
                mCitySet = true;
                int result = reply.getStreetTilesMissing();
                return result == 0;
            } catch (UserApiError userApiError) {
                // The failure path also marks the city as set, so searchStreet is allowed even
                // after a failed setCity.
                mCitySet = true;
                return false;
            }
        }
    }

    /**
     * Throws IllegalStateException until setCity has been called at least once. Unlike searchCity,
     * it does not wrap the request in a try block, but a UserApiError still propagates.
     */
    public PagedList<GeocoderStreetItem> searchStreet(String q) {

        if (!mCitySet)
            throw new IllegalStateException("Must set city before searching street");

        Timber.d("searchStreet: " + q);

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, mHandle);
        sequenceBuilder.first(
                InMsgID.GEOCODER_SEARCH_STREET,
                OutMsgID.GEOCODER_SEARCH_STREET_SUCCESS,
                OutMsgID.GEOCODER_SEARCH_STREET_FAILURE
        );

        Sequence sequence = sequenceBuilder.syncedSequence();
        OutMsgGeocoderSearchSuccess reply;

        InMsgGeocoderSearchStreet request = new InMsgGeocoderSearchStreet(mHandle, q);

        // No catch here, so a failed search leaves reply unassigned and the exception leaves the
        // method.
        synchronized (mLock) {
            reply = (OutMsgGeocoderSearchSuccess) sequence.start(request);
        }

        // a negative list length is treated as an unbounded list
        char[] nextValidChars = reply.getNvc().toCharArray();
        int listLength = reply.getListLength();
        int length = listLength < 0 ? Integer.MAX_VALUE : listLength;

        IPagedList.AccessFunction<GeocoderStreetItem> access = new IPagedList.AccessFunction<GeocoderStreetItem>() {

            @Override
            public GeocoderStreetItem[] accessList(int sessionHandle, int startIndex, int stopIndex) {
                return accessStreetList(sessionHandle, startIndex, stopIndex);
            }
        };

        return new PagedList<>(access, reply.getListHandle(), length, nextValidChars);
    }

    /**
     * Failures are logged and swallowed, and the method returns nothing, so callers cannot tell
     * whether the street was accepted.
     */
    public void setStreet(GeocoderStreetItem item) {
        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, mHandle);
        sequenceBuilder.first(
                InMsgID.GEOCODER_SET_STREET,
                OutMsgID.GEOCODER_SET_STREET_SUCCESS,
                OutMsgID.GEOCODER_SET_STREET_FAILURE
        );

        Sequence sequence = sequenceBuilder.syncedSequence();
        InMsgGeocoderSetStreet request = new InMsgGeocoderSetStreet(mHandle, item, 2, 200);

        synchronized (mLock) {
            try {
                sequence.start(request);
            } catch (UserApiError e) {
                Timber.e("setStreet() failed");
            }
        }

        // Set outside the lock and whether or not the request failed, which unlocks
        // searchHouseNumber after any setStreet call.
        mStreetSet = true;
    }

    /**
     * Requires both flags; a UserApiError from the request propagates as in searchStreet.
     */
    public IPagedList<GeocoderHouseNumberItem> searchHouseNumber(String q) {

        if (!mCitySet || !mStreetSet)
            throw new IllegalStateException("Must set city and street before searching housenumber");

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, mHandle);
        sequenceBuilder.first(
                InMsgID.GEOCODER_SEARCH_HOUSENUMBER,
                OutMsgID.GEOCODER_SEARCH_HOUSENUMBER_SUCCESS,
                OutMsgID.GEOCODER_SEARCH_HOUSENUMBER_FAILURE
        );

        Sequence sequence = sequenceBuilder.syncedSequence();
        OutMsgGeocoderSearchSuccess reply;
        InMsgGeocoderSearchHouseNumber request = new InMsgGeocoderSearchHouseNumber(mHandle, q);

        synchronized (mLock) {
            reply = (OutMsgGeocoderSearchSuccess) sequence.start(request);
        }

        // a negative list length is treated as an unbounded list
        char[] nextValidChars = reply.getNvc().toCharArray();
        int listLength = reply.getListLength();
        int length = listLength < 0 ? Integer.MAX_VALUE : listLength;

        IPagedList.AccessFunction<GeocoderHouseNumberItem> access = new IPagedList.AccessFunction<GeocoderHouseNumberItem>() {

            @Override
            public GeocoderHouseNumberItem[] accessList(int sessionHandle, int startIndex, int stopIndex) {
                return accessHouseNumberList(sessionHandle, startIndex, stopIndex);
            }
        };

        return new PagedList<>(access, reply.getListHandle(), length, nextValidChars);
    }

    /////////////////////////LIST ACCESS//////////////////////////////

    protected GeocoderCityItem[] accessCityList(int sessionHandle, int start, int stop) {
        // Fetches items from start to stop inclusive, since PagedList passes an inclusive end,
        // from the list identified by the given handle. A FonaIntegrationException or UserApiError
        // yields an empty array, which PagedList treats as the end of the list.
        Timber.d("accessCityList " + sessionHandle + " start: " + start + " end: " + stop);

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, sessionHandle);
        sequenceBuilder.first(
                InMsgID.GEOCODER_ACCESS_CITY_RESULTS,
                OutMsgID.GEOCODER_ACCESS_CITY_RESULTS_SUCCESS,
                OutMsgID.GEOCODER_ACCESS_CITY_RESULTS_FAILURE
        );

        Sequence sequence = sequenceBuilder.syncedSequence();
        InMsgAccessRandomListData request = new InMsgAccessRandomListData(InMsgID.GEOCODER_ACCESS_CITY_RESULTS, -1, sessionHandle, start, stop);
        RandomAccessListChunk reply;

        synchronized (mLock) {
            try {
                // The second argument is a wait limit for the reply; city and house-number pages
                // pass 100L, while street pages pass 1000L.
                reply = (RandomAccessListChunk) sequence.start(request, 100L);
                RandomAccessListItem[] list = reply.getList();
                // Copying into a typed array retypes the generic list items; an element that is
                // not a GeocoderCityItem would raise ArrayStoreException, which the catch does not
                // cover.
                return Arrays.copyOf(list, list.length, GeocoderCityItem[].class);
            } catch (FonaIntegrationException | UserApiError e) {
                return new GeocoderCityItem[0];
            }
        }
    }

    /**
     * Same flow as accessCityList for street results, with the larger wait argument of 1000L.
     */
    protected GeocoderStreetItem[] accessStreetList(int sessionHandle, int start, int stop) {

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, sessionHandle);
        sequenceBuilder.first(
                InMsgID.GEOCODER_ACCESS_STREET_RESULTS,
                OutMsgID.GEOCODER_ACCESS_STREET_RESULTS_SUCCESS,
                OutMsgID.GEOCODER_ACCESS_STREET_RESULTS_FAILURE
        );

        Sequence sequence = sequenceBuilder.syncedSequence();
        InMsgAccessRandomListData request = new InMsgAccessRandomListData(InMsgID.GEOCODER_ACCESS_STREET_RESULTS, -1, sessionHandle, start, stop);
        RandomAccessListChunk reply;

        synchronized (mLock) {
            try {
                reply = (RandomAccessListChunk) sequence.start(request, 1000L);
                RandomAccessListItem[] list = reply.getList();
                return Arrays.copyOf(list, list.length, GeocoderStreetItem[].class);
            } catch (FonaIntegrationException | UserApiError e) {
                return new GeocoderStreetItem[0];
            }
        }
    }

    /**
     * Same flow as accessCityList for house-number results; failures also yield an empty array.
     */
    protected GeocoderHouseNumberItem[] accessHouseNumberList(int sessionHandle, int start, int stop) {

        SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, sessionHandle);
        sequenceBuilder.first(
                InMsgID.GEOCODER_ACCESS_HOUSENUMBER_RESULTS,
                OutMsgID.GEOCODER_ACCESS_HOUSENUMBER_RESULTS_SUCCESS,
                OutMsgID.GEOCODER_ACCESS_HOUSENUMBER_RESULTS_FAILURE
        );

        Sequence sequence = sequenceBuilder.syncedSequence();
        InMsgAccessRandomListData request = new InMsgAccessRandomListData(InMsgID.GEOCODER_ACCESS_HOUSENUMBER_RESULTS, -1, sessionHandle, start, stop);
        RandomAccessListChunk reply;

        synchronized (mLock) {
            try {
                reply = (RandomAccessListChunk) sequence.start(request, 100L);
                RandomAccessListItem[] list = reply.getList();
                return Arrays.copyOf(list, list.length, GeocoderHouseNumberItem[].class);
            } catch (FonaIntegrationException | UserApiError e) {
                return new GeocoderHouseNumberItem[0];
            }
        }
    }
}
