/*
 * Holds a paged POI list, a poisearch session, a next-valid-characters string and POI statistics
 * together. The constructor stores each value as given, null included, and the four getters return
 * them unchanged.
 */
package com.mirator.fona.model.poisearch.data;

import com.mirator.fona.model.geocoder.IPagedList;
import com.mirator.fona.model.poisearch.PoisearchSession;
import com.mirator.userapi.common.Poi;
import com.mirator.userapi.common.PoiStatistics;

public class CreatePoiListData {
    private IPagedList<Poi> mPoiList;
    private PoisearchSession mSession;
    private String mNextValidCharacters;
    private PoiStatistics mPoiStatistics;

    public CreatePoiListData(IPagedList<Poi> poiList,
                             PoisearchSession session, String nextValidCharacters,
                             PoiStatistics poiStatistics)
    {
        mPoiList = poiList;
        mSession = session;
        mNextValidCharacters = nextValidCharacters;
        mPoiStatistics = poiStatistics;
    }

    /**
     * Returns the paged list object itself; any paging happens inside IPagedList, not in this
     * holder.
     */
    public IPagedList<Poi> getPoiList() {
        return mPoiList;
    }

    public PoisearchSession getSession() {
        return mSession;
    }

    public String getNextValidCharacters() {
        return mNextValidCharacters;
    }

    public PoiStatistics getPoiStatistics() {
        return mPoiStatistics;
    }
}
