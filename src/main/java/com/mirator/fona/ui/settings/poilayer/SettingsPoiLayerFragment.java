/*
 * Shows the POI layer list in a ListView and keeps each row's checkbox and its PoiLayer object in
 * step. The owning SettingsPoiLayerScreen passes the list in through setLayers and, cast to
 * CallbackPoiLayers, is told after every toggle so it can refresh the options menu. The adapter is
 * built on start, built again on resume, and rebuilt by updatePoiLayersForDisplay after the screen
 * changes every flag at once.
 */
package com.mirator.fona.ui.settings.poilayer;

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

public class SettingsPoiLayerFragment extends FonaFragment {

    private ArrayList<PoiLayer> mPoiLayers;
    private SettingsPoiLayerListAdapter mDataAdapter = null;

    public interface CallbackPoiLayers {
        void onSelectionChanged();
    }

    /**
     * Must be called before onStart; with no list set, onStart and onResume leave the ListView
     * without an adapter.
     */
    public void setLayers(ArrayList<PoiLayer> layerInfoList) {
        mPoiLayers = layerInfoList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_poi_layers, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        View view = getView();
        populatePoiLayersForDisplay(view, mPoiLayers);
    }

    /**
     * The argument is only checked for null; the adapter is always built from the mPoiLayers
     * field, which the screen sets to the same list.
     */
    private void populatePoiLayersForDisplay(View view, ArrayList<PoiLayer> layers) {
        if (layers != null) {
            mDataAdapter = new SettingsPoiLayerListAdapter(view.getContext(),
                    R.layout.listitem_selectable_poi_layer, mPoiLayers, (CallbackPoiLayers) getScreen());
            ListView list = (ListView) view.findViewById(R.id.lvPoiLayers);
            list.setAdapter(mDataAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                    // Toggle the row's checkbox and store the new state in the layer
                    PoiLayer layer = mDataAdapter.getItem(position);
                    // The adapter binds its data into the clicked row view and returns it, so the
                    // checkbox found here is the one on screen.
                    View v = mDataAdapter.getView(position, convertView, parent);
                    CheckBox cb = (CheckBox) v.findViewById(R.id.cbPoiLayer);
                    cb.setChecked(!cb.isChecked());
                    // getItem reads the list handed to the ArrayAdapter, which is mPoiLayers
                    // itself, so this line and the next set the flag on the same object.
                    layer.setSelected(cb.isChecked());
                    mPoiLayers.get(position).setSelected(cb.isChecked());
                    ((CallbackPoiLayers) getScreen()).onSelectionChanged();
                }
            });
        }
    }

    public void updatePoiLayersForDisplay(View view, ArrayList<PoiLayer> layers) {
        if (layers != null) {
            // The item click listener is set on the ListView, not the adapter, so the one added in
            // populatePoiLayersForDisplay stays in effect after this new adapter is set.
            mDataAdapter = new SettingsPoiLayerListAdapter(view.getContext(),
                    R.layout.listitem_selectable_poi_layer, mPoiLayers, (CallbackPoiLayers) getScreen());
            ListView list = (ListView) view.findViewById(R.id.lvPoiLayers);
            list.setAdapter(mDataAdapter);
        }
        // Refreshes the menu after a bulk change, since no row callback fires in that case.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart has already built an adapter; building another here rereads the current flags,
        // and getView must not be null.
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both menu items are always shown and enabled, whatever is selected.
        menu.findItem(R.id.action_poi_toggle_selection).setVisible(true
        );
        menu.findItem(R.id.action_poi_toggle_selection).setEnabled(true
        );
        menu.findItem(R.id.action_poi_layer_ok).setVisible(true
        );
        menu.findItem(R.id.action_poi_layer_ok).setEnabled(true
        );
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.settings_poi_layer_menu;
    }
}
