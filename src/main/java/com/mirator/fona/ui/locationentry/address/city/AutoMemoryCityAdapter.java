/*
 * Supplies remembered city suggestions from the auto-memory service, limited to the country code
 * given at construction, and renders each match as highlighted text through the geocoder item
 * helper.
 */
package com.mirator.fona.ui.locationentry.address.city;

import android.text.Spannable;

import com.mirator.fona.integration.GeocoderItemHelper;
import com.mirator.fona.model.automemory.AutoMemoryService;
import com.mirator.fona.ui.locationentry.address.AutoMemoryAdapter;
import com.mirator.userapi.common.GeocoderCityItem;

import java.util.List;

public class AutoMemoryCityAdapter extends AutoMemoryAdapter<GeocoderCityItem> {

    /**
     * Set only in the constructor, so every query from this adapter is scoped to the same country.
     */
    private String mCountryIso2;

    public AutoMemoryCityAdapter(
            final AutoMemoryService autoMemoryService,
            final String countryIso2
    ) {
        super(autoMemoryService);
        mCountryIso2 = countryIso2;
    }

    @Override
    protected List<GeocoderCityItem> doQuery(final String chars) {
        // The typed characters are passed through unchanged; the stored country code narrows the
        // remembered cities to one country.
        return getAutoMemoryService().findCitiesMatching(mCountryIso2, chars);
    }

    @Override
    protected Spannable asSpannable(final GeocoderCityItem result, final String constraint) {
        return GeocoderItemHelper.asSpannable(result, constraint);
    }
}
