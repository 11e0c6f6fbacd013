/*
 * Holds a POI with its layer info; it is the args type of PoiDetailEntryFlow, whose detail state
 * reads both values on every entry.
 */
package com.mirator.fona.ui.locationentry.poi.detail;

import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerInfo;
import com.mirator.userapi.common.Poi;

public class PoiDetailInfo {
    private Poi mPoi;
    private PoiLayerInfo mPoiLayerInfo;

    public PoiDetailInfo(Poi poi, PoiLayerInfo poiLayerInfo) {
        mPoi = poi;
        mPoiLayerInfo = poiLayerInfo;
    }

    public Poi getPoi() {
        return mPoi;
    }

    public PoiLayerInfo getPoiLayerInfo() {
        return mPoiLayerInfo;
    }
}
