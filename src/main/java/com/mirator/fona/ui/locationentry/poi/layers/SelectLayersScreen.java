/*
 * Screen that owns the POI layer list for the layer-selection step and turns menu actions into
 * selection changes or a flow event. It hands its list to its SelectLayersFragment on
 * construction. On resume it loads the configured layers from PoiLayerConfig when the list is null
 * or empty. The radius-search action posts the selected layers in a PoiLayersSelectedEvent, and
 * the toggle action flips all layers at once and asks the fragment to redraw. Row taps in the
 * fragment come back through onSelectionChanged, which only invalidates the options menu.
 */
package com.mirator.fona.ui.locationentry.poi.layers;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

import timber.log.Timber;

public class SelectLayersScreen extends BaseScreen<SelectLayersFragment> implements SelectLayersFragment.Callback {

    private ArrayList<PoiLayerInfo> mPoiLayers;

    public SelectLayersScreen() {
        // Starts with an empty list, so the first onResume fills it from PoiLayerConfig.
        this(new ArrayList<PoiLayerInfo>());
    }

    public SelectLayersScreen(ArrayList<PoiLayerInfo> poiLayers) {
        super(false);

        this.mPoiLayers = poiLayers;
        // Passes the same list reference, so flags the fragment sets on rows are read here when
        // searching.
        getFragment().setLayers(mPoiLayers);
    }

    @Override
    public void onSaveState(Bundle outBundle) {
        super.onSaveState(outBundle);
    }


    @Override
    protected void onRestoreState(Bundle outBundle) {
        super.onRestoreState(outBundle);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Load the available layers if none are set.
        if (mPoiLayers == null || mPoiLayers.isEmpty()) {
            // The reference is replaced, so the fragment must get the new list as well, or the two
            // would show and read different lists.
            mPoiLayers = PoiLayerConfig.getInstance(getContext()).getAvailablePoiLayers();
            getFragment().setLayers(mPoiLayers);
        }
    }

    @Override
    protected SelectLayersFragment createFragment() {
        return new SelectLayersFragment();
    }

    @Override
    public boolean onEnter(Context context) {
        Timber.i("start");
        super.onEnter(context);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_poi_radius_search:
                // Keeps only the selected layers, in list order; the result can only be empty if
                // the action is triggered while the fragment would hide it.
                ArrayList<PoiLayerInfo> selectedPoiLayers = new ArrayList<PoiLayerInfo>();

                for (PoiLayerInfo p : mPoiLayers) {
                    if (p.isSelected()) {
                        selectedPoiLayers.add(p);
                    }
                }
                post(new PoiLayersSelectedEvent(selectedPoiLayers));
                return true;

            case R.id.action_poi_toggle_selection:
                // The first layer's state decides the toggle: if it is selected, every layer is
                // deselected, otherwise every layer is selected. Example: [true, false, true]
                // becomes [false, false, false], and [false, true] becomes [true, true]; an empty
                // list stays unchanged.
                boolean firstSelected = false;

                if (!mPoiLayers.isEmpty()) {
                    firstSelected = mPoiLayers.get(0).isSelected();
                }

                for (PoiLayerInfo poiLayer : mPoiLayers) {
                    poiLayer.setSelected(!firstSelected);
                }

                // The fragment rebuilds its adapter so the checkboxes match, then invalidates the
                // menu so the search action follows the new selection.
                getFragment().updatePoiLayersForDisplay(getFragment().getView(), mPoiLayers);

                return true;

            default:
                // Call super if menu item cannot be handled
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSelectionChanged() {
        getFragment().getActivity().invalidateOptionsMenu();
    }

    @Override
    public int getTitleId() {
        return R.string.destination_poi_select_layers_actionbartitle;
    }

    /**
     * The payload is the filtered list of selected layers, not the screen's full list.
     */
    public static class PoiLayersSelectedEvent extends PayloadFlowEvent<ArrayList<PoiLayerInfo>> {
        public PoiLayersSelectedEvent(ArrayList<PoiLayerInfo> payload) {
            super(payload);
        }
    }
}
