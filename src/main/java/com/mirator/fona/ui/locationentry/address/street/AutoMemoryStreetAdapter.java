/*
 * Supplies remembered streets for one city to the auto-memory adapter. Each query goes to the
 * AutoMemoryService, restricted to the city given at construction, and each hit is rendered as a
 * Spannable against the query through GeocoderItemHelper.
 */
package com.mirator.fona.ui.locationentry.address.street;

import android.text.Spannable;

import com.mirator.fona.integration.GeocoderItemHelper;
import com.mirator.fona.model.automemory.AutoMemoryService;
import com.mirator.fona.ui.locationentry.address.AutoMemoryAdapter;
import com.mirator.userapi.common.GeocoderCityItem;
import com.mirator.userapi.common.GeocoderStreetItem;

import java.util.List;

public class AutoMemoryStreetAdapter extends AutoMemoryAdapter<GeocoderStreetItem> {

    /**
     * Fixed for the adapter's lifetime, so a different city needs a new adapter.
     */
    private GeocoderCityItem mCityItem;

    public AutoMemoryStreetAdapter(AutoMemoryService autoMemoryService, GeocoderCityItem cityItem) {
        super(autoMemoryService);
        mCityItem = cityItem;
    }

    @Override
    protected List<GeocoderStreetItem> doQuery(String query) {
        return getAutoMemoryService().findStreetsMatching(mCityItem, query);
    }

    @Override
    protected Spannable asSpannable(GeocoderStreetItem item, String query) {
        return GeocoderItemHelper.asSpannable(item, query);
    }
}
