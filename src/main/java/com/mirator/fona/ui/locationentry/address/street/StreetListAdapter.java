/*
 * Turns typed text into a paged list of geocoder streets. Non-empty text is searched in the
 * geocoder session, and the results are wrapped in a FilteredPagedList together with the
 * auto-memory adapter; empty text yields an empty list. Items are shown as plain strings or
 * Spannables through GeocoderItemHelper.
 */
package com.mirator.fona.ui.locationentry.address.street;

import android.text.Spannable;

import com.mirator.fona.integration.GeocoderItemHelper;
import com.mirator.fona.model.geocoder.EmptyPagedList;
import com.mirator.fona.model.geocoder.GeocoderSession;
import com.mirator.fona.model.geocoder.IPagedList;
import com.mirator.fona.ui.locationentry.address.AutoMemoryAdapter;
import com.mirator.fona.ui.locationentry.address.FilteredPagedList;
import com.mirator.fona.ui.locationentry.address.PagedListAdapter;
import com.mirator.userapi.common.GeocoderStreetItem;

import timber.log.Timber;

public class StreetListAdapter extends PagedListAdapter<GeocoderStreetItem> {

    private GeocoderSession mGeocoderSession;
    private AutoMemoryAdapter<GeocoderStreetItem> mAutoMemoryAdaptor;

    public StreetListAdapter(final GeocoderSession geocoderSession, AutoMemoryAdapter<GeocoderStreetItem> autoMemoryAdaptor) {
        mGeocoderSession = geocoderSession;
        mAutoMemoryAdaptor = autoMemoryAdaptor;
    }

    @Override
    protected IPagedList<GeocoderStreetItem> doQuery(CharSequence query) {
        IPagedList<GeocoderStreetItem> listItems;
        // The query must not be null. For "" no search runs and an EmptyPagedList comes back. For
        // "Ha" the session is asked for "Ha", and its results go to FilteredPagedList along with
        // the auto-memory adapter.
        if (query.length() > 0) {
            listItems = new FilteredPagedList<>(
                    new GeocoderStreetItem[0],
                    mGeocoderSession.searchStreet(String.valueOf(query)),
                    mAutoMemoryAdaptor);
        } else {
            listItems = new EmptyPagedList<>(new GeocoderStreetItem[0], null);
        }
        Timber.d("doQuery: "+ query + " -> length: " + listItems.getListLength());
        return listItems;
    }

    @Override
    public CharSequence convertToString(GeocoderStreetItem resultValue) {
        return GeocoderItemHelper.asString(resultValue);
    }

    @Override
    protected Spannable convertToSpannable(GeocoderStreetItem item, String filter) {
        return GeocoderItemHelper.asSpannable(item, filter);
    }
}
