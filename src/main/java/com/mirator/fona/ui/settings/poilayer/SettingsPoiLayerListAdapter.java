/*
 * Binds each PoiLayer to a list row holding a checkbox and a label, and reuses recycled rows
 * through a ViewHolder stored in the row's tag. A tap on the checkbox itself writes the new
 * checked state into the layer bound to that row and calls the callback, so the screen can refresh
 * its menu.
 */
package com.mirator.fona.ui.settings.poilayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class SettingsPoiLayerListAdapter extends ArrayAdapter<PoiLayer> {

    private Context mContext;
    private ArrayList<PoiLayer> mPoiLayers;
    private SettingsPoiLayerFragment.CallbackPoiLayers mCallback;

    public SettingsPoiLayerListAdapter(Context context, int resourceId,
                                       ArrayList<PoiLayer> layerInfoList,
                                       SettingsPoiLayerFragment.CallbackPoiLayers callback) {
        super(context, resourceId, layerInfoList);
        this.mContext = context;
        this.mCallback = callback;
        // Rows are read from this copy, so items later added to or removed from the caller's list
        // do not show, but flag changes do, because the copy holds the same objects.
        this.mPoiLayers = new ArrayList<PoiLayer>();
        this.mPoiLayers.addAll(layerInfoList);
    }

    private class ViewHolder {
        CheckBox name;
        TextView text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.listitem_selectable_poi_layer, null);

            holder = new ViewHolder();
            holder.name = (CheckBox) convertView.findViewById(R.id.cbPoiLayer);
            holder.text = (TextView) convertView.findViewById(R.id.tvPoiLayer);
            convertView.setTag(holder);
            // The listener is attached once per inflated row and finds its layer through the
            // checkbox tag, so a recycled row acts on whichever layer it was last bound to.
            holder.name.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    PoiLayer layer = (PoiLayer) cb.getTag();
                    layer.setSelected(cb.isChecked());
                    // A null callback is allowed; the flag is still updated.
                    if (mCallback != null) {
                        mCallback.onSelectionChanged();
                    }
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PoiLayer layer = mPoiLayers.get(position);
        holder.text.setText(layer.getLayerName());
        // setChecked does not trigger the OnClickListener, so binding a row never changes a
        // layer's flag; the tag is set to the layer shown at this position.
        holder.name.setChecked(layer.isSelected());
        holder.name.setTag(layer);

        return convertView;
    }

}
