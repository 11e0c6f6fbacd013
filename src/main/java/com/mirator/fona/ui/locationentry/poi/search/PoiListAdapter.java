/*
 * Concrete adapter for Poi results; its constructor passes the layers, the click callback and the
 * paged list into PagedPoiListAdapter. The remaining methods only delegate to the base class.
 */
package com.mirator.fona.ui.locationentry.poi.search;

import android.content.Context;

import com.mirator.fona.model.geocoder.IPagedList;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerInfo;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.Poi;

import java.util.ArrayList;

public class PoiListAdapter extends PagedPoiListAdapter<Poi> {

    public PoiListAdapter(Context context, int textViewResourceId, ArrayList<PoiLayerInfo> poiLayers,
                                   IPagedList<Poi> objects, PoisearchResultFragment.ICallback callback) {
        super();

        super.setPoiLayers(poiLayers);
        super.setCallback(callback);
        // setList resets the window to [0,0), so a caller restoring a position has to set the
        // start and end indices after construction, as PoisearchResultFragment does.
        super.setList(objects, null);
    }

    @Override
    public void setCurrentStartIndex(int index) {
        super.setCurrentStartIndex(index);
    }

    @Override
    public void setCurrentEndIndex(int index) {
        super.setCurrentEndIndex(index);
    }

    @Override
    public int getCurrentStartIndex() {
        return super.getCurrentStartIndex();
    }

    @Override
    public int getCurrentEndIndex() {
        return super.getCurrentEndIndex();
    }

    @Override
    public void setSearchCenter(GeoPos searchCenter) {
        super.setSearchCenter(searchCenter);
    }
}
