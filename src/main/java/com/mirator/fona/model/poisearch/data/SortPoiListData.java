/*
 * Holds a session together with an original and a sorted paged POI list. Both list references are
 * stored exactly as passed and never checked against each other.
 */
package com.mirator.fona.model.poisearch.data;

import com.mirator.fona.model.geocoder.IPagedList;
import com.mirator.fona.model.poisearch.PoisearchSession;
import com.mirator.userapi.common.Poi;

public class SortPoiListData {

    private PoisearchSession mSession;
    private IPagedList<Poi> mOriginalPoiList;
    private IPagedList<Poi> mSortedPoiList;

    public SortPoiListData(PoisearchSession session, IPagedList<Poi> originalPoiList, IPagedList<Poi> sortedPoiList) {
        mSession = session;
        mOriginalPoiList = originalPoiList;
        mSortedPoiList = sortedPoiList;
    }

    public PoisearchSession getSession() {
        return mSession;
    }

    public IPagedList<Poi> getOriginalPoiList() {
        return mOriginalPoiList;
    }

    /**
     * Returns the second list given to the constructor; this holder does no sorting itself.
     */
    public IPagedList<Poi> getSortedPoiList() {
        return mSortedPoiList;
    }
}
