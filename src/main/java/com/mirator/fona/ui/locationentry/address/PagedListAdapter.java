package com.mirator.fona.ui.locationentry.address;

import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.mirator.fona.model.geocoder.IPagedList;

import de.unitednavigation.fona.R;

import timber.log.Timber;

/**
 * This class manages the retrieval of elements displayed in an AutoCompleteTextView.
 * Its purpose is to hide the numbers of items to the outside and provide a view of
 * the list. The object containing the list needs to contain a {@see IPagedList}
 * reference, and the toString-conversion is left to be implemented
 * by a subclass. The list is always a view on some contained partial of the query result,
 * to avoid using massive amounts of memory, for scolling back and forth, the appropriate pages
 * are retrieved on demand.
 *
 * The query must be done by children of this class, by implementing doQuery(),
 * this class provides a filter that will make the AutoCompleteTextView aware of the partial list view,
 * though.
 */
public abstract class PagedListAdapter<T> extends ComposableFilterAdapter<T> {

    /**
     * Current page window: mCurPage holds the items for positions mCurPageStartIdx (inclusive) to
     * mCurPageEndIdx (exclusive).
     */
    IPagedList<T> mList;
    private T[] mCurPage;
    private int mCurPageStartIdx = 0;
    private int mCurPageEndIdx = 0;
    /**
     * Upper bound on getCount(). It starts unbounded, is set to the reported list length by
     * setList, and drops to the real end once the last page has been fetched.
     */
    private int mLength = Integer.MAX_VALUE;
    private ComposableFilter mFilter;
    private String mConstraint;

    public boolean mQueryRunning = false;

    protected abstract IPagedList<T> doQuery(CharSequence chars);

    public abstract CharSequence convertToString(T object);

    protected abstract Spannable convertToSpannable(T result, String constraint);

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        // Zero while no list is set. Otherwise the smaller of the reported length and the end
        // found by paging.
        return mList != null ? Math.min(mList.getListLength(), mLength) : 0;
    }

    @Override
    public T getItem(int position) {
        Timber.d(String.format("getItem pos: %d start: %d end: %d len: %d", position, mCurPageStartIdx, mCurPageEndIdx, getCount()));

        if (mList == null || position < 0 || position >= getCount()) {
            return null;
        }

        // Pages are only reached one step at a time, so a far jump walks through every page in
        // between, one recursive call per page. This relies on each page being non-empty, or on
        // the list reporting no next page.
        if (position >= mCurPageEndIdx) {
            nextPage();
            return getItem(position);
        }
        else if (position < mCurPageStartIdx) {
            prevPage();
            return getItem(position);
        }
        else {
            return mCurPage[position - mCurPageStartIdx];
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            convertView = li.inflate(R.layout.listitem_address_search, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.tv_address_search_item);
        T object = getItem(position);
        if (object != null) {
            tv.setText(convertToSpannable(object, mConstraint), TextView.BufferType.SPANNABLE);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private void nextPage() {
        Timber.d("nextPage");
        if (mList != null) {
            // The next page begins where the current one ended.
            mCurPageStartIdx = mCurPageEndIdx;
            mCurPage = mList.nextPage();
            mCurPageEndIdx += mCurPage.length;
            // On the last page the true length is known. Capping mLength shrinks getCount() to it,
            // and observers are told so the view stops asking beyond it.
            if (!mList.hasNextPage()) {
                mLength = mCurPageEndIdx;
                notifyDataSetChanged();
            }
        } else {
            notifyDataSetInvalidated();
        }
    }

    private void prevPage() {
        Timber.d("prevPage");
        if (mList != null) {
            mCurPage = mList.previousPage();
            // Steps back by the length of the page just returned, clamped at 0. For example, start
            // 40 with a 20-item page gives start 20 and end 40.
            mCurPageStartIdx = Math.max(mCurPageStartIdx - mCurPage.length, 0);
            mCurPageEndIdx = mCurPageStartIdx + mCurPage.length;
        }
    }

    public void setList(IPagedList<T> list, CharSequence constraint) {
        mList = list;
        // An empty window (0,0) makes the first getItem call fetch the first page through
        // nextPage().
        mCurPageStartIdx = 0;
        mCurPageEndIdx = 0;
        mConstraint = String.valueOf(constraint);

        if (mList == null) {
            // getCount() is still 0 here because mList is null.
            mLength = Integer.MAX_VALUE;
            notifyDataSetInvalidated();
        }
        else {
            mLength = mList.getListLength();
            notifyDataSetChanged();
        }
    }

    @Override
    public ComposableFilter getFilter() {
        if (mFilter == null) {
            mFilter = new PagedListFilter<>(this);
        }
        return mFilter;
    }

    @Override
    public CharSequence itemToText(T item) {
        return convertToSpannable(item, mConstraint);
    }

    public String getNextValidChars() {
        // Null while a query is in progress or no list is set.
        return (!mQueryRunning && mList != null ? mList.getNextValidChars() : null) != null
                ? String.valueOf(mList.getNextValidChars()) : null;
    }


    public static class PagedListFilter<T> extends ComposableFilter {

        private PagedListAdapter<T> mHost;

        public PagedListFilter(PagedListAdapter<T> host) {
            mHost = host;
        }

        @Override
        public Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();
            // The query is performed here so the result count is correct.
            mHost.mQueryRunning = true;
            IPagedList<T> list = mHost.doQuery(constraint);
            // doQuery must not return null; its length becomes the result count.
            results.count = list.getListLength();
            results.values = list;
            mHost.mQueryRunning = false;

            return results;
        }

        @Override
        public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            // Runs on the UI thread and replaces the adapter's list and constraint together.
            mHost.setList((IPagedList) filterResults.values, charSequence);
        }

        @Override
        public CharSequence convertResultToString(Object object) {
            // Unchecked cast: the objects reaching this point are the adapter's items of type T.
            return mHost.convertToString((T)object);
        }

    }

}
