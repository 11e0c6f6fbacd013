/*
 * Hosts SettingsPoiLayerFragment and owns the PoiLayer list shown in it, sharing that same list
 * with the fragment and, through its confirm event, with the flow. Selection changes from the rows
 * only refresh the options menu. The OK item posts the list back to the flow. The toggle item sets
 * every layer to the same state and has the fragment rebuild its adapter.
 */
package com.mirator.fona.ui.settings.poilayer;

import android.view.MenuItem;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class SettingsPoiLayerScreen extends BaseScreen<SettingsPoiLayerFragment>
        implements SettingsPoiLayerFragment.CallbackPoiLayers {

    private ArrayList<PoiLayer> mPoiLayers;

    public static class SettingsPoiLayersSelectedEvent extends PayloadFlowEvent<ArrayList<PoiLayer>> {
        public SettingsPoiLayersSelectedEvent(ArrayList<PoiLayer> poiLayers) {
            super(poiLayers);
        }
    }

    public SettingsPoiLayerScreen(ArrayList<PoiLayer> poiLayers) {
        super(false);
        this.mPoiLayers = poiLayers;
        // Hands the same list object to the fragment, so row toggles there change the flags this
        // screen later posts.
        getFragment().setLayers(mPoiLayers);
    }

    @Override
    protected SettingsPoiLayerFragment createFragment() {
        return new SettingsPoiLayerFragment();
    }

    @Override
    public int getTitleId() {
        return R.string.settings_poi_layer_select;
    }

    public void onSelectionChanged() {
        getFragment().getActivity().invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_poi_layer_ok:
                // Posts the shared list as it stands, carrying every toggle made on the rows or
                // with the menu.
                post(new SettingsPoiLayersSelectedEvent(mPoiLayers));
                return true;
            case R.id.action_poi_toggle_selection:
                // The new state is the inverse of the first layer's flag, whatever the others
                // hold: if the first is selected, all are cleared, otherwise all are selected;
                // with an empty list the loop does nothing.
                boolean shouldSelectAll = false;
                if (!mPoiLayers.isEmpty()) {
                    shouldSelectAll = !mPoiLayers.get(0).isSelected();
                }
                for (PoiLayer indexPath : mPoiLayers) {
                    indexPath.setSelected(shouldSelectAll);
                }
                // The flags changed outside the adapter, so the fragment builds a new adapter to
                // redraw the checkboxes and refreshes the menu.
                getFragment().updatePoiLayersForDisplay(getFragment().getView(), mPoiLayers);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
