/*
 * Shows the items of an Android Menu as list rows, each with the item's title and icon. Count,
 * items and IDs are read straight from the menu, so the list follows the menu's current contents.
 */
package com.mirator.fona.ui.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.unitednavigation.fona.R;

public class MapTooltipAdapter extends BaseAdapter 
{
	private Context mContext;
	
	private Menu mMenu;

	public MapTooltipAdapter(Context c, Menu menu) 
	{
		mContext = c;
		mMenu = menu;
	}	

	@Override
	public int getCount() 
	{		
		return mMenu.size();
	}

	@Override
	public Object getItem(int position) 
	{		
		return mMenu.getItem(position);
	}

	@Override
	public long getItemId(int position) 
	{		
		// Row IDs are the menu item IDs, not positions.
		MenuItem item = (MenuItem) getItem(position);
				
		return item.getItemId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		
		// A row is inflated only when no recycled view is given; its two child views are cached in
		// a ViewHolder tag so recycled rows skip findViewById.
		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
				      Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_tooltip_menu, parent, false);
			holder = new ViewHolder();
			holder.titleTextView = (TextView)convertView.findViewById(R.id.map_tooltip_title_tv);
			holder.iconImageView = (ImageView)convertView.findViewById(R.id.map_tooltip_icon_iv);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		MenuItem item = mMenu.getItem(position);
		
		// When the menu returns no item, a recycled row keeps its old title and icon.
		if (item != null)
		{
			holder.titleTextView.setText(item.getTitle());
			// The item ID is stored as the tag of the title view.
			holder.titleTextView.setTag(item.getItemId());
			holder.iconImageView.setImageDrawable(item.getIcon());
		}
		
		return convertView;
	}
	
	private static class ViewHolder 
    {
         TextView titleTextView;
         ImageView iconImageView;
    }
}
