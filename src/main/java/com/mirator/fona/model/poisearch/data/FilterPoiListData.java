/*
 * Keeps a session, an original and a filtered paged POI list, and a next-valid-characters string
 * together for one consumer. Both list references are stored exactly as passed.
 */
package com.mirator.fona.model.poisearch.data;

import com.mirator.fona.model.geocoder.IPagedList;
import com.mirator.fona.model.poisearch.PoisearchSession;
import com.mirator.userapi.common.Poi;

public class FilterPoiListData {

    private PoisearchSession mSession;
    private IPagedList<Poi> mOriginalPoiList;
    private IPagedList<Poi> mFilteredPoiList;
    private String mNextValidCharacters;

    public FilterPoiListData(PoisearchSession session, IPagedList<Poi> originalPoiList, IPagedList<Poi> filteredPoiList, String nextValidCharacters) {
        mSession = session;
        mOriginalPoiList = originalPoiList;
        mFilteredPoiList = filteredPoiList;
        mNextValidCharacters = nextValidCharacters;
    }

    public PoisearchSession getSession() {
        return mSession;
    }

    /**
     * Nothing here links this list to the filtered one; they may even be the same object if the
     * creator passed it twice.
     */
    public IPagedList<Poi> getOriginalPoiList() {
        return mOriginalPoiList;
    }

    public IPagedList<Poi> getFilteredPoiList() {
        return mFilteredPoiList;
    }

    public String getNextValidCharacters() {
        return mNextValidCharacters;
    }
}
