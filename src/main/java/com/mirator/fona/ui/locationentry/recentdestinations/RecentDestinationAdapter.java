/*
 * Binds a list of RecentDestination entries to rows inflated from lstitem_recent_destination, each
 * row having a name view and an address view. getView reuses recycled rows through a ViewHolder
 * kept in the view tag, then fills them with setNameAndAddressFields. When an entry has a name,
 * the formatted address goes on the second line; when it has none, the address moves up to the
 * main line. The adapter reads the list it was given directly, so a caller that changes that list
 * must call notifyDataSetChanged.
 */
package com.mirator.fona.ui.locationentry.recentdestinations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirator.fona.ui.locationentry.poi.layers.LocationFormatter;
import com.mirator.userapi.common.ILocation;

import de.unitednavigation.fona.R;

import java.util.List;

public class RecentDestinationAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is the caller's list instance; the fragment refills it in place and then notifies.
     */
    private List<RecentDestination> mEntries;

    public RecentDestinationAdapter(Context context, List<RecentDestination> entries) {
        this.mContext = context;
        this.mEntries = entries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        // Only a newly inflated row needs a holder; a recycled row already carries one in its tag.
        if (itemView == null) {
            // obtain the view
            LayoutInflater inflater = LayoutInflater.from(mContext);
            itemView = inflater.inflate(R.layout.lstitem_recent_destination, null);

            ViewHolder holder = new ViewHolder();
            holder.address = (TextView)itemView.findViewById(R.id.address);
            holder.name = (TextView)itemView.findViewById(R.id.name);
            itemView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)itemView.getTag();
        RecentDestination entry = getItem(position);

        setNameAndAddressFields(entry, holder);

        return itemView;
    }

    private void setNameAndAddressFields(RecentDestination entry, ViewHolder holder) {
        // Falls back to the bare position when the entry has no address, so the formatter gets the
        // coordinates instead.
        ILocation address = entry.getAddress() != null ? entry.getAddress() : entry.getGeoPos();
        String formattedAddress = LocationFormatter.format(null, address, false, true);
        String name = entry.getName();
        if (name != null && name.length() != 0) {
            holder.name.setText(name);
            holder.address.setVisibility(View.VISIBLE);
            holder.address.setText(formattedAddress);
        } else {
            // Recent destination entry contains no name; show address as main text
            holder.name.setText(formattedAddress);
            // GONE collapses an unnamed row to a single line. The text is also reset because rows
            // are recycled between named and unnamed entries.
            holder.address.setVisibility(View.GONE);
            holder.address.setText(null);
        }
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public RecentDestination getItem(int index) {
        return mEntries.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0, so item ids cannot tell entries apart.
        return 0;
    }

    //======================= inner classes ========================================

    static class ViewHolder {
        public TextView address;
        public TextView name;
    }
}
