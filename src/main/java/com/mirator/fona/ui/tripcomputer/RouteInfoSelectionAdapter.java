package com.mirator.fona.ui.tripcomputer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirator.fona.ui.util.TripComputerValue;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Lists trip computer entries sorted by long title. Each row shows the title and current value,
 * and tags the value view with the entry key.
 */
public class RouteInfoSelectionAdapter extends BaseAdapter {

    static class ViewHolder {
        public TextView title;
        public TextView value;
    }

    /** holds the entries which can be chosen. */
    private ArrayList mEntries = new ArrayList();
    /** context for resolving strings */
    private Context mContext;
    private Object mWriteLock = new Object();


    public RouteInfoSelectionAdapter(Context context, Map<String, TripComputerValue> entries) {
        // The entries are copied once here. Keys added to or removed from the map later do not
        // reach the list, but the TripComputerValue objects stay shared with the map.
        mEntries.addAll(entries.entrySet());
        mContext = context;
        Collections.sort(mEntries, new RouteInfoSelectionSortImpl(mContext));
    }


    @Override
    public int getCount() {
        return mEntries.size();
    }


    /**
     * Return the data object with the specified position.
     *
     * @param position The position of the desired reference for return
     * @return The reference with the specified position
     */
    @Override
    public Map.Entry<String, TripComputerValue> getItem(final int position) {
        // mEntries is a raw list, so a cast is needed. The constructor only ever adds Map.Entry
        // elements.
        return (Map.Entry<String, TripComputerValue>) mEntries.get(position);
    }


    /**
     * Set the value to the given position in the list.
     *
     * @param position The selected item.
     * @param value The value which should be set to the item.
     */
    public void setValue(int position, String value) {
        // This writes into the shared TripComputerValue, so the caller's map sees the new value
        // too. The lock covers setValue only; getView does not take it.
        synchronized (mWriteLock) {
            getItem(position).getValue().setValue(value);
            notifyDataSetChanged();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(final int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }


    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {

        View vi = view;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            vi = inflater.inflate(R.layout.listitem_routeinfo_selection, null);
            ViewHolder vh = new ViewHolder();
            vh.title = (TextView) vi.findViewById(R.id.routeinfoselection_title_tv);
            vh.value = (TextView) vi.findViewById(R.id.routeinfoselection_value_tv);
            vi.setTag(vh);
        }

        ViewHolder viewHolder = (ViewHolder) vi.getTag();
        Map.Entry<String, TripComputerValue> item =  getItem(position);
        viewHolder.title.setText(mContext.getString(item.getValue().getTitleLongRes()));
        viewHolder.value.setText(item.getValue().getValue());
        // RouteInfoSelectionFragment reads this key tag to choose the update event type for the
        // row.
        viewHolder.value.setTag(item.getKey());

        return vi;
    }

    /**
     * Sorts the entries by their long titles; entries without a title go last.
     *
     */
    public class RouteInfoSelectionSortImpl implements Comparator<Map.Entry<String, TripComputerValue>> {
        private Context mContext;

        /**
         * @param context needed for accessing the strings.
         */
        public RouteInfoSelectionSortImpl(Context context) {
            mContext = context;
        }

        /**
         * Compares the entry titles and returns a integer value which tells if the entries are the same,
         * greater or lower.
         * {@inheritDoc}
         */
        @Override
        public int compare(final Map.Entry<String, TripComputerValue> lhs,
                final Map.Entry<String, TripComputerValue> rhs) {

            // A negative title resource marks an entry without a title. Such entries sort after
            // all titled ones, e.g. (-1, 5) gives 1.
            int leftKey = lhs.getValue().getTitleLongRes();
            int rightKey = rhs.getValue().getTitleLongRes();

            if(leftKey<0 && rightKey <0){ // both have no title
                return 0;
            }

            if(leftKey< 0){
                return 1;
            }else if(rightKey<0){
                return -1;
            }

            String leftKeyString = mContext.getString(leftKey);
            String rightKeyString = mContext.getString(rightKey);

            // Null strings are ordered the same way as missing titles: last.
            if(leftKeyString == null && rightKeyString==null){
                return 0;
            }else if(leftKeyString == null){
                return 1;
            }else if(rightKeyString == null){
                return -1;
            }else{
                // String.compareTo is case-sensitive, so "Z" sorts before "a".
                return leftKeyString.compareTo(rightKeyString);
            }

        }

    }
}
