/*
 * A list adapter base class whose rows come from a subclass query, filtered through a
 * ComposableFilter. The filter calls doQuery with the constraint text, and publishResults passes
 * the list and the constraint to setList. setList replaces the rows, remembers the query and
 * notifies observers. Each row is rendered by the subclass's asSpannable, which receives the item
 * and that remembered query.
 */
package com.mirator.fona.ui.locationentry.address;

import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.mirator.fona.model.automemory.AutoMemoryService;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AutoMemoryAdapter<T> extends ComposableFilterAdapter<T>
{
    /**
     * Replaced as a whole by setList; it starts empty, so getCount is 0 until the first filter
     * pass publishes results.
     */
    private List<T> mList;
    /**
     * The query that produced mList. Every row is rendered against it, so it must change together
     * with the list.
     */
    private String mQuery;

    private AutoMemoryFilter<T> mFilter;
    private AutoMemoryService mAutoMemoryService;

    public AutoMemoryAdapter(AutoMemoryService autoMemoryService)
    {
        mList = new ArrayList<T>();
        mQuery = "";
        mAutoMemoryService = autoMemoryService;
    }

    public AutoMemoryService getAutoMemoryService()
    {
        return mAutoMemoryService;
    }

    @Override
    public long getItemId(int position)
    {
        // The row position serves as the ID, so an item's ID changes when a new query reorders the
        // list.
        return position;
    }

    @Override
    public T getItem(int position)
    {
        return mList.get(position);
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    public List<T> getList()
    {
        return mList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        // A recycled row is reused as it is, and a new one is inflated only when none is given.
        if (v == null)
        {
            final LayoutInflater li = LayoutInflater.from(parent.getContext());
            v = li.inflate(R.layout.listitem_address_search, parent, false);
        }

        final TextView tv = (TextView) v.findViewById(R.id.tv_address_search_item);
        final T element = getItem(position);
        if (element != null)
        {
            // BufferType.SPANNABLE keeps the spans that asSpannable produced for the query.
            tv.setText(asSpannable(element, mQuery), TextView.BufferType.SPANNABLE);
            tv.setVisibility(View.VISIBLE);
        }
        else
        {
            // no item for this row: hide the text but keep the row's space
            tv.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    @Override
    public CharSequence itemToText(T t)
    {
        return asSpannable(t, mQuery);
    }

    @Override
    public ComposableFilter getFilter()
    {
        // Created on first request, then the same instance is returned on every later call.
        if (mFilter == null)
        {
            mFilter = new AutoMemoryFilter<T>(this);
        }

        return mFilter;
    }

    protected void setList(List<T> list, CharSequence query)
    {
        mList = list;
        // query.toString() throws on a null query; the filter passes the constraint it was given.
        mQuery = query.toString();
        notifyDataSetChanged();
    }

    protected abstract List<T> doQuery(String query);

    protected abstract Spannable asSpannable(T item, String query);

    public static class AutoMemoryFilter<T> extends ComposableFilter
    {
        private AutoMemoryAdapter<T> mHost;

        public AutoMemoryFilter(AutoMemoryAdapter<T> adpater)
        {
            mHost = adpater;
        }

        @Override
        public Filter.FilterResults performFiltering(CharSequence constraint)
        {
            // The subclass's doQuery does the actual search; a null constraint would throw here
            // before any query runs.
            List<T> results = mHost.doQuery(constraint.toString());

            Filter.FilterResults filterResults = new Filter.FilterResults();
            filterResults.count = results.size();
            filterResults.values = results;

            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraint, Filter.FilterResults results)
        {
            // The cast is unchecked. It holds because results.values is always the List<T> that
            // performFiltering stored.
            mHost.setList((List<T>) results.values, constraint);
        }
    }
}
