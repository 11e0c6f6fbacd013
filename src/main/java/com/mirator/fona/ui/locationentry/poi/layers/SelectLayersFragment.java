/*
 * Shows a checkable list of POI layers and keeps the host screen's options menu in step with the
 * selection. The owning screen passes its layer list in through setLayers. onStart and onResume
 * then build a PoiLayerListAdapter over that list and bind it to the list view. Tapping a row
 * flips its checkbox, writes the new state into the PoiLayerInfo, and calls onSelectionChanged on
 * the screen. onPrepareOptionsMenu then shows the radius-search action only while at least one
 * layer is selected. Screen and fragment hold the same list object, so selection flags set on
 * either side are seen by both.
 */
package com.mirator.fona.ui.locationentry.poi.layers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mirator.fona.FonaFragment;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class SelectLayersFragment extends FonaFragment {

    /**
     * Replaced on every populate or update call; the item click listener reads rows from whichever
     * adapter is current.
     */
    private PoiLayerListAdapter mDataAdapter = null;
    /**
     * Same list object the screen holds; while it is null nothing is shown and the radius-search
     * action stays hidden.
     */
    private ArrayList<PoiLayerInfo> mPoiLayers;

    public SelectLayersFragment() {

    }

    /**
     * Only stores the reference; the display picks it up on the next onStart or onResume.
     */
    public void setLayers(ArrayList<PoiLayerInfo> poiLayers) {
        this.mPoiLayers = poiLayers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poisearch_select_layers, container, false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getView() returns the layout inflated in onCreateView, which has run before onStart.
        populatePoiLayersForDisplay(getView(), mPoiLayers);
    }

    private void populatePoiLayersForDisplay(View view, ArrayList<PoiLayerInfo> poiLayers) {
        // Guard-Clause (Stop, wenn poiLayers nicht gesetzt ist)
        if (poiLayers == null) {
            return;
        }

        // Create Adapter with data
        mDataAdapter = new PoiLayerListAdapter(view.getContext(), R.layout.listitem_selectable_poi_layer, mPoiLayers, (Callback) getScreen());

        // Get the search result list view and assign the adapter.
        ListView lvPoiLayers = (ListView) view.findViewById(R.id.lvPoiLayers);
        lvPoiLayers.setAdapter(mDataAdapter);
        lvPoiLayers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {

                // get adapter view for this row
                PoiLayerInfo c = (PoiLayerInfo) mDataAdapter.getItem(position);
                // Passing the clicked row as convertView gives back that row bound to this
                // position, so the checkbox found in it is the one on screen.
                View view = mDataAdapter.getView(position, convertView, parent);

                CheckBox cb = (CheckBox) view.findViewById(R.id.cbPoiLayer);
                cb.setChecked(!cb.isChecked());
                // The model follows the checkbox, so the flag survives adapter rebuilds and is
                // what the screen reads when it collects selected layers.
                c.setSelected(cb.isChecked());

                // Notify the screen to invalidate the options menu
                ((Callback) getScreen()).onSelectionChanged();
            }
        });
    }


    /**
     * Called by the screen after it changes many flags at once; a fresh adapter redraws every
     * checkbox. The click listener set in populatePoiLayersForDisplay stays on the list view and
     * reads mDataAdapter, so it uses this new adapter. The menu is invalidated even when poiLayers
     * is null, so the actions are re-evaluated in every case.
     */
    public void updatePoiLayersForDisplay(View view, ArrayList<PoiLayerInfo> poiLayers) {

        // Guard-Clause (Stop, if poiLayers is not set)
        if (poiLayers != null) {
            // Create Adapter with data
            mDataAdapter = new PoiLayerListAdapter(view.getContext(), R.layout.listitem_selectable_poi_layer, mPoiLayers, (Callback) getScreen());

            // Get the search result list view and assign the adapter.
            ListView lvPoiLayers = (ListView) view.findViewById(R.id.lvPoiLayers);
            lvPoiLayers.setAdapter(mDataAdapter);
        }

        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Populate the POI layers again.
        if (mPoiLayers != null) {
            populatePoiLayersForDisplay(getView(), mPoiLayers);
            mDataAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The toggle action is always shown and enabled, even with an empty list.
        menu.findItem(R.id.action_poi_toggle_selection).setVisible(true);
        menu.findItem(R.id.action_poi_toggle_selection).setEnabled(true);

        // Radius search is visible and enabled only when some layer is selected; with three layers
        // and none selected, both calls get false.
        menu.findItem(R.id.action_poi_radius_search).setVisible(hasSelectedItems(mPoiLayers));
        menu.findItem(R.id.action_poi_radius_search).setEnabled(hasSelectedItems(mPoiLayers));

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * A null list gives false, and an empty list leaves count at 0, which also gives false.
     */
    private boolean hasSelectedItems(ArrayList<PoiLayerInfo> mPoiLayers) {
        if (mPoiLayers == null) {
            return false;
        }

        int count = 0;

        for (PoiLayerInfo poiLayer : mPoiLayers) {
            if (poiLayer.isSelected()) {
                count++;
            }
        }

        return count > 0 ? true : false;
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.destination_poi_actionbar;
    }

    /**
     * Implemented by the hosting screen; called after each row tap so the screen can invalidate
     * the options menu.
     */
    public interface Callback {
        void onSelectionChanged();
    }
}
