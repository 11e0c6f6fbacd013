/*
 * Represents one POI search session and turns the service's message exchanges into blocking calls
 * that return result data objects. searchPois asks the module to start the search, waits for the
 * result message, then creates a result list. sortPoiList, filterPoiList and destroyPoiList derive
 * lists from an existing one or release it. Lists are wrapped in PagedList objects whose access
 * function calls accessPoiList to fetch index ranges on demand. Random-access list callbacks from
 * the service are forwarded as posted update and failure events.
 */
package com.mirator.fona.model.poisearch;

import com.mirator.fona.integration.FonaIntegrationException;
import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.integration.util.sequence.ISessionFilter;
import com.mirator.fona.integration.util.sequence.Sequence;
import com.mirator.fona.integration.util.sequence.SequenceBuilder;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaSession;
import com.mirator.fona.model.geocoder.IPagedList;
import com.mirator.fona.model.geocoder.PagedList;
import com.mirator.fona.model.poisearch.data.AccessPoiListData;
import com.mirator.fona.model.poisearch.data.CreatePoiListData;
import com.mirator.fona.model.poisearch.data.DestroyPoiListData;
import com.mirator.fona.model.poisearch.data.FilterPoiListData;
import com.mirator.fona.model.poisearch.data.SortPoiListData;
import com.mirator.fona.model.utils.PayloadFailureEvent;
import com.mirator.fona.model.utils.PayloadUpdateEvent;
import com.mirator.userapi.IMsgObserver;
import com.mirator.userapi.IRandomAccessListOwner;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.OutMsg;
import com.mirator.userapi.OutMsgID;
import com.mirator.userapi.RandomAccessListChunk;
import com.mirator.userapi.RandomAccessListItem;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.Poi;
import com.mirator.userapi.common.PoiLogicalExpression;
import com.mirator.userapi.common.PoiSearchArea;
import com.mirator.userapi.common.PoiSortMode;
import com.mirator.userapi.common.PoiStatistics;
import com.mirator.userapi.inmsg.InMsgAccessRandomListData;
import com.mirator.userapi.inmsg.InMsgPoisearchCreatePoiList;
import com.mirator.userapi.inmsg.InMsgPoisearchDestroyPoiList;
import com.mirator.userapi.inmsg.InMsgPoisearchFilterPoiList;
import com.mirator.userapi.inmsg.InMsgPoisearchSortPoiList;
import com.mirator.userapi.outmsg.OutMsgPoisearchCreatePoiListSuccess;
import com.mirator.userapi.outmsg.OutMsgPoisearchDestroyPoiListSuccess;
import com.mirator.userapi.outmsg.OutMsgPoisearchFilterPoiListSuccess;
import com.mirator.userapi.outmsg.OutMsgPoisearchSearchPoisSuccess;
import com.mirator.userapi.outmsg.OutMsgPoisearchSortPoiListSuccess;

import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

public class PoisearchSession extends FonaSession implements IRandomAccessListOwner, IMsgObserver {

    // Members.
    private PoisearchModule mModule;
    private IUnavService mUnavService;
    /**
     * Held while starting the search-result wait, create and sort exchanges, so those run one at a
     * time per session; filter, destroy and access calls do not take it.
     */
    private Object mLock = new Object();

    // Message filters.
    private class SessionFilter implements ISessionFilter {

        /**
         * Compares against getHandle() when each message is checked, so it follows whatever handle
         * the module has assigned during the search.
         */
        public boolean isMessageRelevant(OutMsg msg) {

            return (msg.getHandle() == getHandle());
        }
    }

    protected PoisearchSession(PoisearchModule module, IUnavService unavService) {
        // Handle starts at 0, equal to PoisearchModule.INVALID_HANDLE, which tells the module
        // there is no earlier server session to destroy.
        super(0);
        mModule = module;
        mUnavService = unavService;
    }

    /**
     * Returns null if the start request, the wait for the result or list creation fails.
     */
    public CreatePoiListData searchPois(int searchModeRaw,
                                        GeoPos position,
                                        ArrayList<PoiSearchArea> searchAreas,
                                        ArrayList<Integer> categories,
                                        PoiLogicalExpression filter,
                                        String name) {

        CreatePoiListData result = null;
        final SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
        // first is given no request ID here: this sequence only listens for the final search
        // result, because the request itself is sent by the module.
        sequenceBuilder.first(OutMsgID.POISEARCH_SEARCH_POIS_SUCCESS, OutMsgID.POISEARCH_SEARCH_POIS_FAILURE);
        sequenceBuilder.setSessionFilter(new SessionFilter());

        Sequence sequence = sequenceBuilder.syncedSequence();
        // The sequence is prepared before the module sends the request. It is unprepared in the
        // finally block on every exit path, including the early null returns.
        sequence.continueWithoutInMsg();
        sequence.prepare(null);
        try {
            boolean success = mModule.searchPois(this, searchModeRaw, position, searchAreas, categories, filter, name);
            if (!success) {
                return null;
            }

            OutMsgPoisearchSearchPoisSuccess outMsg;
            try {
                synchronized (mLock) {
                    // Wait here for search poi complete
                    outMsg = (OutMsgPoisearchSearchPoisSuccess) sequence.start(null);
                    Timber.d("POISEARCH_SEARCH_POIS_SUCCESS Handle: 0x" + Integer.toHexString(outMsg.getHandle()));
                }
            } catch (UserApiError error) {
                Timber.e("POISEARCH_SEARCH_POIS_FAILURE: " + error.getMessage());
                return null;
            }

            try {
                // Statistics from the search result pass through unchanged into the list data. Any
                // exception from list creation is logged and leaves result null.
                result = createPoiList(searchAreas, categories, filter, outMsg.getStatistics());
            } catch (Exception e) {
                Timber.e("POISEARCH_SEARCH_POIS_FAILURE: " + e.getMessage());
            }
        } finally {
            sequence.unprepare();
        }

        return result;
    }

    /**
     * Creates the server-side list for this session's search and wraps it for paged access;
     * returns null on UserApiError.
     */
    private CreatePoiListData createPoiList(ArrayList<PoiSearchArea> searchAreas,
                                         ArrayList<Integer> categories,
                                         PoiLogicalExpression filter,
                                         PoiStatistics statistics) {

        // 1.) Create a poi list...
        final SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
        sequenceBuilder.first(InMsgID.POISEARCH_CREATE_POI_LIST, OutMsgID.POISEARCH_CREATE_POI_LIST_SUCCESS, OutMsgID.POISEARCH_CREATE_POI_LIST_FAILURE);
        InMsgPoisearchCreatePoiList inMsg = new InMsgPoisearchCreatePoiList(getHandle(), searchAreas, categories, filter);

        Sequence sequence = sequenceBuilder.syncedSequence();
        try {

            OutMsgPoisearchCreatePoiListSuccess outMsg;
            synchronized (mLock) {
                outMsg = (OutMsgPoisearchCreatePoiListSuccess) sequence.start(inMsg);
            }

            Timber.d("POISEARCH_CREATE_POI_LIST_SUCCESS ListHandle: " + Integer.toHexString(outMsg.getListHandle()) + " ListLength: " + outMsg.getListLength());

            // The nvc value is kept both as characters for the PagedList and as the original
            // string for the result data.
            char[] nvcCharArray = outMsg.getNvc().toCharArray();
            int listLength = outMsg.getListLength();

            // A negative reported length is treated as unbounded: for example, -1 becomes
            // Integer.MAX_VALUE before it reaches the PagedList.
            if (listLength < 0) {

                listLength = Integer.MAX_VALUE;
            }

            // Each page request from the PagedList becomes a synchronous accessPoiList call for
            // that list handle and index range.
            IPagedList.AccessFunction<Poi> accessor = new IPagedList.AccessFunction<Poi>() {

                @Override
                public Poi[] accessList(int listHandle, int startIndex, int endIndex) {

                    return accessPoiList(listHandle, startIndex, endIndex);
                }
            };

            // 2.) Create corresponding api to map IPagedList interface to be usable by ui notifiers

            PagedList<Poi> poiList = new PagedList<>(accessor,
                                                                    outMsg.getListHandle(),
                                                                    outMsg.getHandle(),
                                                                    listLength,
                                                                    nvcCharArray);
            return new CreatePoiListData(poiList, this, outMsg.getNvc(), statistics);

        } catch (UserApiError error) {
            Timber.e("POISEARCH_CREATE_POI_LIST_FAILURE: " + error.getMessage());
        }

        return null;
    }

    /**
     * The sorted list takes its length from the input list rather than from the reply, and is
     * given no nvc characters.
     */
    public SortPoiListData sortPoiList(final IPagedList<Poi> poiList, PoiSortMode sortMode, GeoPos position) {

        final SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService);
        sequenceBuilder.first(InMsgID.POISEARCH_SORT_POI_LIST, OutMsgID.POISEARCH_SORT_POI_LIST_SUCCESS, OutMsgID.POISEARCH_SORT_POI_LIST_FAILURE);

        // Session and list handles come from the list passed in, not from this session's own
        // handle.
        InMsgPoisearchSortPoiList inMsg = new InMsgPoisearchSortPoiList(poiList.getSessionHandle(), poiList.getListHandle(), sortMode, position);

        Sequence sequence = sequenceBuilder.syncedSequence();
        try {

            OutMsgPoisearchSortPoiListSuccess outMsg;
            synchronized (mLock) {
                outMsg = (OutMsgPoisearchSortPoiListSuccess) sequence.start(inMsg);
            }

            Timber.d("POISEARCH_SORT_POI_LIST_SUCCESS Handle: " + Integer.toHexString(outMsg.getHandle()));


            IPagedList.AccessFunction<Poi> accessor = new IPagedList.AccessFunction<Poi>() {

                @Override
                public Poi[] accessList(int listHandle, int startIndex, int endIndex) {

                    return accessPoiList(listHandle, startIndex, endIndex);
                }
            };

            int listLength = poiList.getListLength();

            PagedList<Poi> poiGeocoderList = new PagedList<>(accessor,
                                                                           outMsg.getSortedListHandle(),
                                                                           outMsg.getHandle(),
                                                                           listLength,
                                                                           null);
            // The result holds both the input list and the new sorted list; the input list is not
            // destroyed here.
            return new SortPoiListData(this, poiList, poiGeocoderList);

        } catch (UserApiError error) {
            Timber.e("POISEARCH_SORT_POI_LIST_FAILURE: " + error.getMessage());
        }

        return null;
    }

    public FilterPoiListData filterPoiList(IPagedList<Poi> searchList,
                                           ArrayList<Integer> categories,
                                           PoiLogicalExpression expression) {

        // Null input returns null without sending anything. This exchange gives the builder this
        // session's handle and does not hold mLock.
        if (searchList == null) {
            return null;
        }

        final SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, getHandle());
        sequenceBuilder.first(InMsgID.POISEARCH_FILTER_POI_LIST, OutMsgID.POISEARCH_FILTER_POI_LIST_SUCCESS, OutMsgID.POISEARCH_FILTER_POI_LIST_FAILURE);

        InMsgPoisearchFilterPoiList inMsg = new InMsgPoisearchFilterPoiList(searchList.getSessionHandle(), searchList.getListHandle(), categories, expression);

        Sequence sequence = sequenceBuilder.syncedSequence();
        try {
            OutMsgPoisearchFilterPoiListSuccess outMsg = (OutMsgPoisearchFilterPoiListSuccess) sequence.start(inMsg);
            Timber.d("POISEARCH_FILTER_POI_LIST_SUCCESS Handle: " + Integer.toHexString(outMsg.getHandle()));

            Timber.d("POI SessionHandle: " + Integer.toHexString(getHandle()) +
                    " OrigListHandle: " + Integer.toHexString(outMsg.getListHandle()) +
                    " FilterListHandle: " + Integer.toHexString(outMsg.getFilteredListHandle()) +
                    " FilterListCount: " + Integer.toHexString(outMsg.getFilteredListLength()));

            IPagedList.AccessFunction<Poi> accessor = new IPagedList.AccessFunction<Poi>() {

                @Override
                public Poi[] accessList(int listHandle, int startIndex, int endIndex) {

                    return accessPoiList(listHandle, startIndex, endIndex);
                }
            };

            char[] nvcCharArray = outMsg.getNvc().toCharArray();
            // Same negative-length rule as createPoiList, e.g. -1 becomes Integer.MAX_VALUE.
            int listLength = outMsg.getFilteredListLength();

            if (listLength < 0) {

                listLength = Integer.MAX_VALUE;
            }

            PagedList<Poi> poiList = new PagedList<>(accessor,
                                                                    outMsg.getFilteredListHandle(),
                                                                    outMsg.getHandle(),
                                                                    listLength,
                                                                    nvcCharArray);
            return new FilterPoiListData(this, searchList, poiList, outMsg.getNvc());

        } catch (UserApiError error) {
            Timber.e("POISEARCH_FILTER_POI_LIST_FAILURE: " + error.getMessage());
        }

        return null;
    }

    /**
     * Every failure path returns data with a false flag rather than null; on success the data
     * carries the list handle echoed in the reply.
     */
    public DestroyPoiListData destroyPoiList(IPagedList<Poi> searchList) {

        final SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, searchList.getSessionHandle());
        sequenceBuilder.first(InMsgID.POISEARCH_DESTROY_POI_LIST, OutMsgID.POISEARCH_DESTROY_POI_LIST_SUCCESS, OutMsgID.POISEARCH_DESTROY_POI_LIST_FAILURE);

        // A list with handle 0 was never created on the server, so no request is sent.
        if (searchList.getListHandle() == PoisearchModule.INVALID_HANDLE) {
            return new DestroyPoiListData(this, searchList.getListHandle(), false);
        } else {
            InMsgPoisearchDestroyPoiList inMsg = new InMsgPoisearchDestroyPoiList(searchList.getSessionHandle(), searchList.getListHandle());

            Sequence sequence = sequenceBuilder.syncedSequence();
            try {
                OutMsgPoisearchDestroyPoiListSuccess outMsg = (OutMsgPoisearchDestroyPoiListSuccess) sequence.start(inMsg);
                Timber.d("POISEARCH_DESTROY_POI_LIST_SUCCESS Handle: " + Integer.toHexString(outMsg.getHandle()));
                searchList = null;

                return new DestroyPoiListData(this, outMsg.getListHandle(), true);

            } catch (Exception e) {
                Timber.d("POISEARCH_DESTROY_POI_LIST_FAILURE Handle: " + e.getMessage());

                return new DestroyPoiListData(this, searchList.getListHandle(), false);
            }
        }
    }

    /**
     * Service callback for random-access list data. The items are copied into an ArrayList and
     * posted as an update event with the list handle and length; msgId is not used.
     */
    public void RandomAccessListUpdated(OutMsgID msgId, int listHandle, int listLength, RandomAccessListItem[] items) {
        // Forward the list items as an update event.
        ArrayList<RandomAccessListItem> list = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            list.add(items[i]);
        }

        post(new PoisearchSession.RandomAccessListUpdateEvent(new AccessPoiListData(this, listHandle, listLength, list)));
    }

    public void RandomAccessListFailure(OutMsgID msgId, int errorCode) {
        // Posts an event carrying only the error code; msgId is not used.
        post(new PoisearchSession.RandomAccessListFailureEvent(errorCode));
    }

    public static class RandomAccessListFailureEvent extends PayloadFailureEvent<Integer> {
        public RandomAccessListFailureEvent(Integer errorCode) {super(errorCode);}
    }

    public static class RandomAccessListUpdateEvent extends PayloadUpdateEvent<AccessPoiListData> {
        public RandomAccessListUpdateEvent(AccessPoiListData payload) {super(payload);}
    }

    public void messageReceived(OutMsg msg) {

        // Only messages matching this session's current handle are examined, and the progress case
        // takes no action.
        if (msg.getHandle() == getHandle()) {
            switch(msg.getMsgId()) {
                case POISEARCH_SEARCH_POIS_PROGRESS:
                    break;
            }
        }
    }

    public void registerObserver() {
        // Called from PoisearchModule.createSession; destroySession undoes it on a matching reply.
        mUnavService.registerObserver(OutMsgID.POISEARCH_SEARCH_POIS_PROGRESS, this);
    }

    public void unregisterObserver() {
        mUnavService.unregisterObserver(OutMsgID.POISEARCH_SEARCH_POIS_PROGRESS, this);
    }

    /**
     * Fetches the range startIndex to endIndex of a list synchronously, passing 5000 as the wait
     * limit. On either caught error it returns an empty array instead of throwing, so a PagedList
     * page comes back empty; for example, a failed fetch of 0 to 19 yields a zero-length array.
     */
    protected Poi[] accessPoiList(int pagedListHandle, int startIndex, int endIndex) {
        Timber.d("[accessPoiList] startIndex: " + startIndex + ", endIndex: " + endIndex);


        final SequenceBuilder sequenceBuilder = new SequenceBuilder(mUnavService, this.getHandle());

        sequenceBuilder.first(InMsgID.POISEARCH_ACCESS_POI_LIST, OutMsgID.POISEARCH_ACCESS_POI_LIST_SUCCESS, OutMsgID.POISEARCH_ACCESS_POI_LIST_FAILURE);

        Sequence sequence = sequenceBuilder.syncedSequence();

        InMsgAccessRandomListData inMsg = new InMsgAccessRandomListData(InMsgID.POISEARCH_ACCESS_POI_LIST, getHandle(), pagedListHandle, startIndex, endIndex);

        try {
            RandomAccessListChunk outMsg = (RandomAccessListChunk) sequence.start(inMsg, 5000L);

            RandomAccessListItem[] list = outMsg.getList();
            // copyOf retypes the returned items as Poi[]; each item must be a Poi, otherwise Java
            // raises ArrayStoreException.
            return Arrays.copyOf(list, list.length, Poi[].class);

        } catch (FonaIntegrationException e) {
            Timber.e("accessPoiList error: " + e.getMessage() + ", StartIndex: " + startIndex + ", EndIndex: " + endIndex);

            return new Poi[0];
        }  catch (UserApiError uae) {
            Timber.e("accessPoiList error: " + uae.getMessage() + ", StartIndex: " + startIndex + ", EndIndex: " + endIndex);
            return new Poi[0];
        }
    }
}
