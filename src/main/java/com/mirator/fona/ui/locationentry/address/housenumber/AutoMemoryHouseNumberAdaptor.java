/*
 * Supplies remembered house-number suggestions for one city and street. The base adapter calls
 * doQuery with the typed filter, which asks the auto-memory service for matches scoped to the
 * stored city and street. asSpannable renders each match, passing the filter to the geocoder item
 * helper.
 */
package com.mirator.fona.ui.locationentry.address.housenumber;

import android.text.Spannable;

import com.mirator.fona.integration.GeocoderItemHelper;
import com.mirator.fona.model.automemory.AutoMemoryService;
import com.mirator.fona.ui.locationentry.address.AutoMemoryAdapter;
import com.mirator.userapi.common.GeocoderCityItem;
import com.mirator.userapi.common.GeocoderHouseNumberItem;
import com.mirator.userapi.common.GeocoderStreetItem;

import java.util.List;

public class AutoMemoryHouseNumberAdaptor extends AutoMemoryAdapter<GeocoderHouseNumberItem> {
    /**
     * City and street are set only in the constructor, so a different street needs a new adapter.
     */
    private GeocoderCityItem mCityItem;
    private GeocoderStreetItem mStreetItem;

    public AutoMemoryHouseNumberAdaptor(AutoMemoryService autoMemoryService, GeocoderCityItem cityItem ,GeocoderStreetItem streetItem) {
        super(autoMemoryService);
        mCityItem = cityItem;
        mStreetItem = streetItem;
    }

    @Override
    protected List<GeocoderHouseNumberItem> doQuery(String nameFilter) {
        return getAutoMemoryService().findHouseNumberMatching(mCityItem, mStreetItem, nameFilter);
    }

    @Override
    protected Spannable asSpannable(GeocoderHouseNumberItem item, String nameFilter) {
        return GeocoderItemHelper.asSpannable(item, nameFilter);
    }
}
