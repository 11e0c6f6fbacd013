/*
 * Adapter that feeds a paged result list to a ListView while holding only one page in memory.
 * getItem maps an absolute position onto the current page window [start, end). When the position
 * falls outside it, getItem fetches the next or previous page from the IPagedList, moves the
 * window and retries recursively. getView binds each Poi into a recycled row through a ViewHolder.
 * The row icon comes from the first layer that names one for the POI's category, and unnamed POIs
 * show the category name instead. The window bounds can be read and preset, so a caller can carry
 * the paging position over into a new adapter.
 */
package com.mirator.fona.ui.locationentry.poi.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirator.fona.model.geocoder.IPagedList;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerConfig;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerInfo;
import com.mirator.userapi.common.AddressFormatter;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.Poi;
import com.mirator.userapi.common.Quantity;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Stellt Daten des PoisearchResultScreens zur Anzeige in einer ListView bereit.
 * Hält alle Daten als {@link com.mirator.fona.model.geocoder.IPagedList}
 * und lädt die Seiten bei Bedarf nach.
 *
 * @param <T> Typ der Listeneinträge, wird als {@link com.mirator.userapi.common.Poi} angezeigt.
 */
public abstract class PagedPoiListAdapter<T> extends BaseAdapter {

    /**
     * Source of pages; while it is null, getCount returns 0 and every getItem returns null.
     */
    IPagedList<T> mList;

    /**
     * Seitenabfrage laufend.
     */
    public boolean mQueryRunning = false;

    /**
     * Start- und Endindex der aktuellen Seite.
     */
    private int mCurPageStartIdx = 0;
    /**
     * Exclusive end of the window; positions start through end - 1 are served from mCurPage.
     */
    private int mCurPageEndIdx = 0;

    /**
     * Gesamtlänge der Liste, getListLength() von mList.
     */
    private int mLength = Integer.MAX_VALUE;

    /**
     * Gets the tapped row's Poi; when null, taps are ignored.
     */
    private PoisearchResultFragment.ICallback mCallback;
    /**
     * Searched in order for category icons in getView, so it has to be set before rows are drawn.
     */
    private ArrayList<PoiLayerInfo> mPoiLayers;
    /**
     * Stamped onto each Poi in getView before its distance is formatted.
     */
    private GeoPos mSearchCenter;

    /**
     * Aktuelle Seite
     */
    private T[] mCurPage;

    @Override
    public int getCount() {
        if (mList != null) {
            // Capped by mLength, which setList takes from getListLength; while mLength is
            // Integer.MAX_VALUE, the list's own length applies.
            return Math.min(mList.getListLength(), mLength);
        }
        return 0;
    }

    /**
     * @param i Index des Items gerechnet von [0,mLength]
     * @return Objekt an der gewünschten Position.
     */
    @Override
    public T getItem(int i) {
        Timber.d(String.format("getItem pos: %d start: %d end: %d len: %d", i, mCurPageStartIdx, mCurPageEndIdx, getCount()));
        // A missing list or an out-of-range position gives null, and getView then leaves the row's
        // previous content.
        if (mList == null || i < 0 || i >= getCount()) {
            return null;
        } else if (i >= mCurPageEndIdx) {
            nextPage();
            return getItem(i);
        } else if (i < mCurPageStartIdx) {
            prevPage();
            return getItem(i);
        } else {
            // After setList the window is [0,0), so the first branches already catch position 0.
            // This case arises when the window was preset through setCurrentStartIndex and
            // setCurrentEndIndex with no page loaded. nextPage then moves the window past the
            // preset end, and the recursive call steps back with prevPage as needed.
            if (mCurPage == null) {
                nextPage();
                return getItem(i);
            } else {
                // Page-relative offset: position 25 with start 20 reads mCurPage[5].
                return mCurPage[i - mCurPageStartIdx];
            }
        }
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, in line with hasStableIds.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setPoiLayers(ArrayList<PoiLayerInfo> poiLayers) {
        this.mPoiLayers = poiLayers;
    }

    public void setCallback(PoisearchResultFragment.ICallback callback) {
        this.mCallback = callback;
    }


    // private class variable to improve performance
    private class ViewHolder {
        ImageView poiImage;
        TextView distance;
        TextView name;
        TextView address;
    }


    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        Timber.v("ConvertView", (String.valueOf(position)));

        ViewHolder viewHolder;

        // check if the view already exist
        // if so, no need to inflate and findViewById again!
        if (convertView == null) {
            // Inflate the custom layout
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_poi_item, parent, false);

            // Re-acquire the resources
            viewHolder = new ViewHolder();
            // These lookups run once per inflated row; recycled rows get them back from the tag.
            viewHolder.poiImage = (ImageView) convertView.findViewById(R.id.ivPoiImage);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.tvPoiDistance);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tvPoiName);
            viewHolder.address = (TextView) convertView.findViewById(R.id.tvPoiAddressLine);

            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);


            // Initialize Callback
            convertView.setOnClickListener(new View.OnClickListener() {
                // The Poi comes from the name view's tag, which getView refreshes on every bind,
                // so a recycled row reports the POI it now shows.
                @Override
                public void onClick(View v) {
                    // get the TextView
                    TextView tvName = (TextView) v.findViewById(R.id.tvPoiName);

                    // get poi object tag
                    Poi poi = (Poi) tvName.getTag();

                    if (mCallback != null) {
                        // call callback
                        mCallback.onPoiItemClicked(poi);
                    }
                }
            });
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // get poi object
        Poi poi = (Poi) getItem(position);

        // update view content
        if (poi != null) {
            // Set before populatePoiListItemForDisplay formats the distance.
            poi.setSearchCenter(mSearchCenter);

            viewHolder.poiImage.setTag(poi);
            // The name view's tag is the one the click listener reads.
            viewHolder.name.setTag(poi);
            viewHolder.distance.setTag(poi);
            viewHolder.address.setTag(poi);

            populatePoiListItemForDisplay(poi, viewHolder, parent);
        }

        return convertView;
    }

    private void populatePoiListItemForDisplay(Poi poi, ViewHolder viewHolder, ViewGroup parent) {
        // Set POI icon
        viewHolder.poiImage.setVisibility(View.INVISIBLE);
        // The first layer that returns a non-null icon name ends the search, whether or not a
        // drawable with that name exists. With no match the image stays invisible, which also
        // hides an icon left on a recycled row.
        for (PoiLayerInfo poiLayer : mPoiLayers) {
            String icon = poiLayer.getCategoryIcon(poi.getCategoryID());

            if (icon == null) {
                continue;
            }

            // getIdentifier returns 0 when the app package has no drawable with that name, so the
            // image then stays invisible.
            int iconId = parent.getContext().getResources().getIdentifier(icon, "drawable", parent.getContext().getPackageName());

            if (iconId > 0) {
                viewHolder.poiImage.setImageResource(iconId);
                viewHolder.poiImage.setVisibility(View.VISIBLE);
            }

            break;
        }

        // Set Distance
        String distance = Quantity.Format(poi.getDistanceInMeter(), Quantity.Type.Length);
        viewHolder.distance.setText(distance);

        // Set address
        String address = AddressFormatter.formatMultiline(poi.getAddress());
        viewHolder.address.setText(address);

        // Set POI name
        String poiName = poi.getPoiName();

        // Null or empty names fall back to the category name from the layer config, so the row
        // never shows a blank title.
        if (poiName == null || "".equals(poiName)) {
            String categoryName = PoiLayerConfig.getInstance(null).getLayerInfo(poi).getCategoryName(poi.getCategoryID());
            viewHolder.name.setText(categoryName);
        } else {
            viewHolder.name.setText(poi.getPoiName());
        }
    }

    /**
     * Only moves the window bound; no page is loaded until getItem needs one.
     */
    public void setCurrentStartIndex(int index) {
        this.mCurPageStartIdx = index;
    }

    public void setCurrentEndIndex(int index) {
        this.mCurPageEndIdx = index;
    }

    private void nextPage() {
        Timber.d("nextPage");

        if (mList != null) {
            // The new start is the old end, and the end is capped by getCount. Example with count
            // 45 and 20-item pages: the window [20,40) becomes [40,45).
            mCurPageStartIdx = mCurPageEndIdx;
            mCurPage = mList.nextPage();
            mCurPageEndIdx = Math.min(mCurPageEndIdx + mCurPage.length, getCount());
        } else {
            // Without a list, observers are told the data is invalid.
            notifyDataSetInvalidated();
        }
    }

    private void prevPage() {
        Timber.d("prevPage");
        if (mList != null) {
            mCurPage = mList.previousPage();
            // Start moves back by the page length, floored at 0, and end is start plus the length,
            // capped by getCount. Example: the window [40,45) with a 20-item page becomes [20,40).
            mCurPageStartIdx = Math.max(mCurPageStartIdx - mCurPage.length, 0);
            mCurPageEndIdx = Math.min(mCurPageStartIdx + mCurPage.length, getCount());
        } else {
            notifyDataSetInvalidated();
        }
    }

    /**
     * Resets the window to [0,0) so the first getItem fetches the first page.
     */
    public void setList(IPagedList<T> list, CharSequence keywords) {
        this.mList = list;
        mCurPageStartIdx = 0;
        mCurPageEndIdx = 0;
        if (mList == null) {
            mLength = Integer.MAX_VALUE;
            notifyDataSetInvalidated();
        } else {
            mLength = mList.getListLength();
            notifyDataSetChanged();
        }
    }

    public void setList(IPagedList<T> list, CharSequence keywords, int startIndex, int endIndex) {
        this.mList = list;
        // Clamps the window into the list: start to 0 through length - 1 and end to 0 through
        // length. Example: length 30 with start 40 and end 50 gives [29,30).
        mCurPageStartIdx = Math.min(Math.max(startIndex, 0), list.getListLength() - 1);
        mCurPageEndIdx = Math.max(Math.min(endIndex, list.getListLength()), 0);
        if (mList == null) {
            mLength = Integer.MAX_VALUE;
            notifyDataSetInvalidated();
        } else {
            mLength = mList.getListLength();
            notifyDataSetChanged();
        }
    }

    /**
     * PoisearchResultFragment reads this and the end index to copy the window into a replacement
     * adapter.
     */
    public int getCurrentStartIndex() {
        return mCurPageStartIdx;
    }

    public int getCurrentEndIndex() {
        return mCurPageEndIdx;
    }

    /**
     * Applied row by row in getView; does not redraw rows by itself.
     */
    public void setSearchCenter(GeoPos searchCenter) {
        this.mSearchCenter = searchCenter;
    }
}
