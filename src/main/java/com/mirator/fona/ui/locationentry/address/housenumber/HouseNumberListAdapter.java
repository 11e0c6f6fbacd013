/*
 * Paged list adapter for house-number search results. doQuery sends a non-empty constraint to the
 * geocoder session's house-number search and wraps the result in FilteredPagedList together with
 * the auto-memory adapter. An empty constraint gives an EmptyPagedList, so no search runs. Items
 * become text and highlighted spans through the geocoder item helper.
 */
package com.mirator.fona.ui.locationentry.address.housenumber;

import android.text.Spannable;

import com.mirator.fona.integration.GeocoderItemHelper;
import com.mirator.fona.model.geocoder.EmptyPagedList;
import com.mirator.fona.model.geocoder.GeocoderSession;
import com.mirator.fona.model.geocoder.IPagedList;
import com.mirator.fona.ui.locationentry.address.AutoMemoryAdapter;
import com.mirator.fona.ui.locationentry.address.FilteredPagedList;
import com.mirator.fona.ui.locationentry.address.PagedListAdapter;
import com.mirator.userapi.common.GeocoderHouseNumberItem;

import timber.log.Timber;

public class HouseNumberListAdapter extends PagedListAdapter<GeocoderHouseNumberItem> {
    private GeocoderSession mGeocoderSession;
    private AutoMemoryAdapter<GeocoderHouseNumberItem> mAutoMemoryAdaptor;

    public HouseNumberListAdapter(GeocoderSession geocoderSession, AutoMemoryAdapter<GeocoderHouseNumberItem> autoMemoryAdapter) {
        mGeocoderSession = geocoderSession;
        mAutoMemoryAdaptor = autoMemoryAdapter;
    }

    @Override
    protected IPagedList<GeocoderHouseNumberItem> doQuery(CharSequence constraint) {
        IPagedList<GeocoderHouseNumberItem> item=null;
        // The constraint must not be null, since its length is read. For example, "12" searches
        // for "12", while "" makes no search call at all.
        if (constraint.length() > 0)
            item=new FilteredPagedList<GeocoderHouseNumberItem>(new GeocoderHouseNumberItem[0], mGeocoderSession.searchHouseNumber(String.valueOf(constraint)), mAutoMemoryAdaptor);
        else
            item=new EmptyPagedList<GeocoderHouseNumberItem>(new GeocoderHouseNumberItem[0], null);
        // Logs the constraint and the resulting list length for each query.
        Timber.d(String.format("doQuery: %s -> length: %s", constraint, item.getListLength()));
        return item;
    }

    @Override
    public CharSequence convertToString(GeocoderHouseNumberItem resultValue) {
        return GeocoderItemHelper.asString(resultValue);
    }

    @Override
    protected Spannable convertToSpannable(GeocoderHouseNumberItem item, String resultValue) {
        return GeocoderItemHelper.asSpannable(item,resultValue);
    }
}
