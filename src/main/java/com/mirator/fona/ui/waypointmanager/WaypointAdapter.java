/*
 * Binds a list of waypoints to list rows showing name, distance, a selection checkbox, and either
 * a formatted address or coordinates. Selection is stored on each waypoint's data rather than in
 * the adapter. hasSelectedItems and getSelectedItems read it back by scanning the list. Checkbox
 * clicks write it and notify the optional callback.
 */
package com.mirator.fona.ui.waypointmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.AddressFormatter;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.Waypoint;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class WaypointAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<Waypoint> mEntries;
	private WaypointManagerFragment.ICallback mCallback;
	
	public WaypointAdapter(Context context, ArrayList<Waypoint> items) 
	{
		super();
		mContext = context;
		mEntries = items;
	}

	@Override
	public int getCount() 
	{
		return mEntries.size();
	}

	@Override
	public Waypoint getItem(int position) 
	{
		return mEntries.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder vh;
		
		// Rows are inflated and their views looked up only when no recycled view is passed in.
		// Recycled rows reuse the ViewHolder stored in the view's tag.
		if (convertView == null)
		{			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_waypointmanager_waypoint, null);
			vh = new ViewHolder();
			vh.iv_category = (ImageView) convertView.findViewById(R.id.waypoint_item_category_img);
			vh.tv_distance = (TextView) convertView.findViewById(R.id.waypoint_item_distance_tv);
			vh.tv_name = (TextView) convertView.findViewById(R.id.waypoint_item_name_tv);
			vh.tv_position = (TextView) convertView.findViewById(R.id.waypoint_item_geoposition_tv);
			vh.cb_waypoint = (CheckBox) convertView.findViewById(R.id.waypoint_item_cb);
			convertView.setTag(vh);
			
			
			// The listener is attached once per inflated row. It reads the waypoint from the
			// checkbox tag at click time instead of capturing a position, so it still acts on the
			// right item after the row is recycled.
			vh.cb_waypoint.setOnClickListener(new View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{
					CheckBox cb = (CheckBox)v;
					Waypoint wpData = (Waypoint)cb.getTag();
					if (wpData != null)
					{
						wpData.getData().setSelected(cb.isChecked());
						if (mCallback != null) mCallback.onSelectionChanged();
					}
				}
			});
		}
		
		vh = (ViewHolder) convertView.getTag();

		vh.tv_name.setText(getItem(position).getData().getName());
		vh.tv_distance.setText(Quantity.Format(getItem(position).getDistance(), Quantity.Type.Length));
		// The tag must be set on every bind so the shared listener updates the waypoint now shown.
		// setChecked does not fire an OnClickListener, so restoring the checked state here does
		// not change the selection.
		vh.cb_waypoint.setTag(getItem(position));
        vh.cb_waypoint.setChecked(getItem(position).getData().isSelected());

        //Display waypoint position
        Address wpAddress = getItem(position).getData().getAddress();
        // The formatted address is shown only when the address has a non-empty street. A missing
        // address, a null street or an empty street all fall back to the coordinates, joined with
        // ", ".
        if(wpAddress != null && wpAddress.getStreet() != null && !wpAddress.getStreet().isEmpty())
        {
            //formatted address:
            vh.tv_position.setText(AddressFormatter.formatSingleLine(getItem(position).getData().getAddress()));
        }
        else
        {
            //geo position:
            vh.tv_position.setText(Quantity.Format(getItem(position).getData().getPosition(), Quantity.Type.GeoPosition, ", "));
        }

		return convertView;
	}
	
	public void setCallback(WaypointManagerFragment.ICallback callback)
	{
		mCallback = callback;
	}
	
	public boolean hasSelectedItems()
	{
		int selectedCount = 0;
		for(Waypoint wpData : mEntries)
		{
            if(wpData.getData().isSelected()) {
                selectedCount++;
            }
		}
		
		return selectedCount>0 ? true : false;
	}
	
	public ArrayList<Waypoint> getItems()
	{
		// Returns the adapter's own list rather than a new one, so changes made through it affect
		// the rows.
		return mEntries;
	}
	
	public ArrayList<Waypoint> getSelectedItems()
	{
		ArrayList<Waypoint> selectedItems = new ArrayList<Waypoint>();
		for(Waypoint wpData : mEntries)
		{
            if(wpData.getData().isSelected()) {
                selectedItems.add(wpData);
            }
		}
		
		return selectedItems;
	}
	
	public void setEntries(ArrayList<Waypoint> entries)
	{
		mEntries = entries;
	}

	static class ViewHolder
	{
		public CheckBox cb_waypoint;
		public ImageView iv_category;
		public TextView tv_name;
		public TextView tv_distance;
		public TextView tv_position;
	}
}
