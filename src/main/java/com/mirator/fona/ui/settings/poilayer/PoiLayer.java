/*
 * Holds one POI layer's display name, numeric id and selected flag as mutable fields; the flow,
 * list adapter, fragment, screen and saved preferences all share these objects and flip the flag
 * in place rather than copying them.
 */
package com.mirator.fona.ui.settings.poilayer;

public class PoiLayer {

    boolean mSelected;

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

    public String getLayerName() {
        return mLayerName;
    }

    public void setLayerName(String mLayerName) {
        this.mLayerName = mLayerName;
    }

    public int getLayerId() {
        return mLayerId;
    }

    public void setLayerId(int mLayerId) {
        this.mLayerId = mLayerId;
    }

    String mLayerName;
    int mLayerId;

    public PoiLayer(String layerName, int layerId, boolean selected) {
        this.mLayerName = layerName;
        this.mLayerId = layerId;
        this.mSelected = selected;
    }

}
