/*
 * List adapter that shows each layer as a checkbox with its name and writes the checked state back
 * into the layer object. Rows are inflated once and reused through a ViewHolder. The click
 * listener is set only at inflation and finds its layer through the checkbox tag, which getView
 * refreshes each time it binds a position. After each toggle, the optional callback is told that
 * the selection changed.
 */
package com.mirator.fona.ui.locationentry.poi.layers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

import timber.log.Timber;

public class PoiLayerListAdapter extends ArrayAdapter<PoiLayerInfo>
{

    private Context mContext;
    /**
     * Copy of the list passed in, so later changes to the caller's list do not reach the rows; the
     * layer objects themselves are shared.
     */
    private ArrayList<PoiLayerInfo> mPoiLayers;
    private SelectLayersFragment.Callback mCallback;


    public PoiLayerListAdapter(final Context c, final int id, final ArrayList<PoiLayerInfo> list, final SelectLayersFragment.Callback callback)
    {
        super(c, id, list);
        mContext = c;
        mCallback = callback;
        mPoiLayers = new ArrayList<PoiLayerInfo>();
        mPoiLayers.addAll(list);
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {

        Timber.v("ConvertView", String.valueOf(position));
        ViewHolder holder = null;

        if (convertView == null)
        {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.listitem_selectable_poi_layer, null);

            holder = new ViewHolder();
            holder.name = (CheckBox) convertView.findViewById(R.id.cbPoiLayer);
            holder.text = (TextView) convertView.findViewById(R.id.tvPoiLayer);
            convertView.setTag(holder);

            holder.name.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    CheckBox cb = (CheckBox) v;
                    // The layer is read from the tag, not from a captured position, because the
                    // reused row may since have been bound to another layer.
                    PoiLayerInfo layer = (PoiLayerInfo) cb.getTag();
                    layer.setSelected(cb.isChecked());
                    if (mCallback != null)
                    {
                        mCallback.onSelectionChanged();
                    }
                }
            });
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        PoiLayerInfo layer = mPoiLayers.get(position);
        holder.text.setText(layer.getLayerName());
        // setChecked does not fire the click listener, so binding a row never changes a layer's
        // selection.
        holder.name.setChecked(layer.isSelected());
        holder.name.setTag(layer);

        return convertView;
    }

    private class ViewHolder
    {
        CheckBox name;
        TextView text;
    }

}
