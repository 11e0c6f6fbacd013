/*
 * Presents several filterable sub-adapters as one list, placing each sub-adapter's rows after
 * those of the one before it. Positions are mapped through a count array with one entry per
 * sub-adapter, which is only set once ConcatFilter has published results, so the list reports zero
 * rows until the first filter pass. ConcatFilter runs every sub-filter in turn on the Filter
 * worker thread, then publishes each sub-result and stores the new counts. After that, a change
 * reported by any single sub-adapter updates just its own count and is forwarded to this adapter's
 * observers.
 */
package com.mirator.fona.ui.locationentry.address;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import timber.log.Timber;

public class ConcatFilterableAdapter<T> extends BaseAdapter implements Filterable {

    private ComposableFilterAdapter<T>[] mSubAdapters;
    private ConcatFilter<T> mFilter;
    private int mCountSum = 0;
    private int[] mCounts = new int[0];

    /**
     * Each sub-adapter gets an observer that captures its index, and that index fixes where its
     * rows sit in the combined list.
     */
    @SafeVarargs
    public ConcatFilterableAdapter(ComposableFilterAdapter<T>... subAdapters){

        mSubAdapters = subAdapters;

        for( int i=0; i<subAdapters.length; i++ ){

            final int idx = i;
            final ComposableFilterAdapter<T> adapter = subAdapters[idx];

            subAdapters[idx].registerDataSetObserver(new DataSetObserver() {

                @Override
                public void onChanged(){
                    updateCounts(adapter, idx );
                    notifyDataSetChanged();
                }
                @Override
                public void onInvalidated(){
                    updateCounts(adapter, idx );
                    notifyDataSetInvalidated();
                }
                private void updateCounts(Adapter adapter, int index){

                    // Skipped until setCounts has stored an array long enough; the array is
                    // cloned, so the stored one is replaced rather than changed in place.
                    if( mCounts != null && mCounts.length > index ){
                        int[] counts = mCounts.clone();
                        counts[index] = adapter.getCount();
                        setCounts( counts );
                    }
                }
            });
        }
    }

    @Override
    public int getCount(){

        Timber.d("getCount: " + mCountSum );
        return mCountSum;
    }

    /**
     * Walks the counts, subtracting each sub-adapter's size until the position falls inside one,
     * and returns {sub-adapter index, position within it}. Example: with counts {2, 5}, position 3
     * skips the first (3 is not below 2, offset becomes 2), then 3 - 2 = 1 is below 5, giving {1,
     * 1}; position 7 passes both and returns null. Sub-adapters with count 0 are skipped.
     */
    protected static int[] getIdxAndPos(int position, int[] counts){

        int idx = 0;
        int pos = 0;

        while(idx<counts.length){

            if (position - pos < counts[idx] ){

                pos = position - pos;
                break;

            }else{

                pos += counts[idx++];
            }
        }

        if(idx < counts.length){

            return new int[]{idx, pos};

        }else{
            Timber.w("getIdxAndPos returning null for position: " + position);
            dumpCounts( counts );
            return null;
        }
    }

    @Override
    public T getItem(int position){

        int[] idxAndPos = getIdxAndPos(position, mCounts );
        trace( "getItem", position, idxAndPos );

        T item = idxAndPos != null ? mSubAdapters[idxAndPos[0]].getItem(idxAndPos[1]): null;
        Timber.d("item -> " + item );
        return item;
    }

    @Override
    public long getItemId(int position){

        int[] idxAndPos = getIdxAndPos(position, mCounts );
        trace( "getItemId", position, idxAndPos );
        // Out-of-range positions yield id -1 here, while getItem and getView yield null.
        return idxAndPos != null ? mSubAdapters[idxAndPos[0]].getItemId(idxAndPos[1]) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        int[] idxAndPos = getIdxAndPos(position, mCounts );
        trace( "getView", position, idxAndPos );

        View view = idxAndPos != null ? mSubAdapters[idxAndPos[0]].getView(idxAndPos[1], convertView, parent) : null;
        Timber.d("view: " + view );

        return view;
    }

    private void trace( String method, int position, int[] idxAndPos ){

        if( idxAndPos == null ){

            Timber.w(String.format("%s(%d) -> null ", method, position ));

        }else{

            Timber.d(String.format("%s(%d) -> [%d, %d] adapter: %s",method, position, idxAndPos[0], idxAndPos[1], mSubAdapters[idxAndPos[0]].getClass().getSimpleName()));
        }
    }

    private static void dumpCounts(int[] counts){

        for (int i=0; i<counts.length; i++ ){

            Timber.w(String.format("counts[%d] -> %d", i, counts[i] ));
        }
    }


    /**
     * Built on the first call and reused afterwards; the sub-filters are fetched only at that
     * moment.
     */
    @Override
    public Filter getFilter() {

        if(mFilter == null ){

            ComposableFilter[] subFilters = new ComposableFilter[mSubAdapters.length];

            for( int i=0; i<mSubAdapters.length; i++ ){

                subFilters[i] = mSubAdapters[i].getFilter();
            }

            mFilter = new ConcatFilter<>( this, subFilters );
        }

        return mFilter;
    }

    /**
     * Sums the counts into mCountSum and does not notify observers itself. A count of
     * Integer.MAX_VALUE stops the summation: the sum becomes Integer.MAX_VALUE, unless that
     * sub-adapter returns the same reference for items 0 and 1, in which case only the counts
     * before it are kept; later sub-adapters are not added in either case. Example: {3, MAX_VALUE,
     * 4} gives MAX_VALUE, or 3 when items 0 and 1 are identical.
     */
    protected void setCounts(int[] counts){

        int sum = 0;
        for(int i=0; i<counts.length; i++){
            if(counts[i]!=Integer.MAX_VALUE) {
                sum += counts[i];
            }
            else{
                if (mSubAdapters[i].getItem(0) != mSubAdapters[i].getItem(1))
                    sum = Integer.MAX_VALUE;
                break;
            }
        }
    mCountSum = sum;
    mCounts = counts;

    Timber.d("setCounts sum:" + mCountSum  );
    dumpCounts( counts );
}

    /**
     * Text conversion uses the first sub-adapter's itemToText, whichever sub-adapter the item came
     * from.
     */
    protected CharSequence convertToString( T item ){
        return mSubAdapters[0].itemToText( item );
    }

    public static class ConcatFilter<T> extends Filter {

        private ConcatFilterableAdapter<T> mHost;
        private ComposableFilter[] mSubFilters;

        public ConcatFilter( ConcatFilterableAdapter<T> host, ComposableFilter[] subFilters ){
            mHost = host;
            mSubFilters = subFilters;
        }

        /**
         * The combined count is the sum of the sub-counts, and values carries the per-filter
         * results in filter order for publishResults.
         */
        @Override
        protected FilterResults performFiltering( CharSequence constraint ) {

            FilterResults[] subResults = new FilterResults[mSubFilters.length];
            FilterResults res = new FilterResults();

            for( int i=0; i<mSubFilters.length; i++ ){
                subResults[i] = mSubFilters[i].performFiltering( constraint );
                res.count += subResults[i].count;
            }
            res.values = subResults;

            return res;
        }

        @Override
        protected void publishResults( CharSequence constraint, FilterResults results ) {

            // Results without a values array are ignored.
            if( results.values != null ){

                FilterResults[] subs = (FilterResults[])results.values;
                int[] counts = new int[mSubFilters.length];

                for( int i=0; i<mSubFilters.length; i++ ){

                    mSubFilters[i].publishResults( constraint, subs[i] );

                    counts[i] = subs[i].count;
                }

                // The counts come from the sub-results after each sub-filter has published, so the
                // position mapping matches what the sub-adapters now hold.
                mHost.setCounts( counts );
            }
        }

        @Override
        public CharSequence convertResultToString( Object resultValue ){
            return mHost.convertToString( (T) resultValue );
        }
    }


}
