/*
 * Screen that creates a new MapLegendFragment and supplies the legend title.
 */
package com.mirator.fona.ui.map;

import com.mirator.common.ui.flow.BaseScreen;

import de.unitednavigation.fona.R;

public class MapLegendScreen extends BaseScreen<MapLegendFragment> {

    public MapLegendScreen() {
        super(false);
    }

    @Override
    protected MapLegendFragment createFragment() {
        return new MapLegendFragment();
    }

    @Override
    public int getTitleId() {
        return R.string.map_legend_title;
    }
}
