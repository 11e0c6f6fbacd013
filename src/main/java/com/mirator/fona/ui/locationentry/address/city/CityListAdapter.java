/*
 * Feeds the city autocomplete field: each query runs a geocoder city search for the typed text and
 * wraps the result in a FilteredPagedList together with the auto-memory adapter. PagedListAdapter
 * then pages through that list for display. Empty input yields a list with no items that still
 * carries the search's next-valid-characters hint.
 */
package com.mirator.fona.ui.locationentry.address.city;

import android.text.Spannable;

import com.mirator.fona.integration.GeocoderItemHelper;
import com.mirator.fona.model.geocoder.EmptyPagedList;
import com.mirator.fona.model.geocoder.GeocoderSession;
import com.mirator.fona.model.geocoder.IPagedList;
import com.mirator.fona.ui.locationentry.address.AutoMemoryAdapter;
import com.mirator.fona.ui.locationentry.address.FilteredPagedList;
import com.mirator.fona.ui.locationentry.address.PagedListAdapter;
import com.mirator.userapi.common.GeocoderCityItem;

import timber.log.Timber;

public class CityListAdapter extends PagedListAdapter<GeocoderCityItem> {

    private GeocoderSession mGeocoderSession;
    private AutoMemoryAdapter<GeocoderCityItem> mAutoMemoryAdaptor;

    public CityListAdapter(
            final GeocoderSession queries,
            final AutoMemoryAdapter<GeocoderCityItem> autoMemoryAdapter
    ) {
        mGeocoderSession = queries;
        mAutoMemoryAdaptor = autoMemoryAdapter;
    }

    @Override
    protected IPagedList<GeocoderCityItem> doQuery(final CharSequence chars) {
        // The search runs before the empty-input check, so even an empty query produces a result
        // whose hint characters can be carried over below.
        IPagedList<GeocoderCityItem> list = new FilteredPagedList<>(
                new GeocoderCityItem[0],
                mGeocoderSession.searchCity(String.valueOf(chars)),
                mAutoMemoryAdaptor
        );
        // Only an explicitly empty constraint is replaced; a null constraint skips this branch and
        // keeps the full search result. For "" the list reports zero items but keeps
        // getNextValidChars from the search.
        if (chars != null && chars.length() == 0) {
            list = new EmptyPagedList<>(new GeocoderCityItem[0], list.getNextValidChars());
        }
        Timber.d(String.format("doQuery: %s -> length: %s", chars, list.getListLength()));
        return list;
    }


    /**
     * Used by PagedListFilter.convertResultToString, which gives the text placed in the field when
     * a suggestion is picked.
     */
    @Override
    public CharSequence convertToString(final GeocoderCityItem object) {
        return GeocoderItemHelper.asString(object);
    }

    /**
     * Used for dropdown rows and itemToText; the constraint passed in is the last published filter
     * text.
     */
    @Override
    protected Spannable convertToSpannable(final GeocoderCityItem result, final String constraint) {
        return GeocoderItemHelper.asSpannable(result, constraint);
    }
}
