/*
 * Builds one row view for a single route-avoid type: an icon next to a spinner of option titles.
 * Titles and icon ids are parallel, so one selection index picks both. Choosing a spinner entry
 * stores the index, swaps the icon and, when an earlier selection was replaced, asks the owning
 * list's adapter to redraw. The type and the current index live in this object, so every fresh
 * inflation by getView starts from the last choice.
 */
package com.mirator.fona.ui.routeprofile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.mirator.fona.model.tour.RouteOptionsService;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.List;

public class Restriction {
    /**
     * Spinner labels; title i must pair with icon id mImageIds[i], because one index reads both.
     */
    protected List<String> mTitles;
    protected int[] mImageIds;
    protected RouteOptionsService.RouteAvoidTypeEnum mType;

    /**
     * Current choice, or a negative value for none; getView reads it and the spinner listener
     * updates it.
     */
    protected int mSelIndex;
    protected LayoutInflater mInflater;
    /**
     * Icon of the most recently inflated row; each getView call replaces it, so the listener
     * always updates that latest row's icon.
     */
    private ImageView mIvRestriction;
    private Context mContext;
    private ListView mListView;

    public Restriction(Context context, RouteOptionsService.RouteAvoidTypeEnum type, ArrayList<String> titles, int[] imageIds, int selIndex, ListView listView) {
        mContext = context;
        mType = type;
        mTitles = titles;
        mImageIds = imageIds;
        mSelIndex = selIndex;
        mInflater = LayoutInflater.from(context);
        mIvRestriction  = null;
        mListView = listView;
    }

    public View getView() {
        View convrView = mInflater.inflate(R.layout.restrictions_item, null, false);

        mIvRestriction = (ImageView) convrView.findViewById(R.id.ivRestriction);
        // With no selection (a negative index), the icon is left as the layout defines it.
        if(mSelIndex >= 0)
            mIvRestriction.setImageResource(mImageIds[mSelIndex]);
        Spinner spinner = (Spinner) convrView.findViewById(R.id.spinRestriction);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(convrView.getContext(),
                android.R.layout.simple_spinner_item, mTitles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(mSelIndex);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // the list only needs a refresh when an existing selection was changed
                boolean selChanged = mSelIndex >= 0 && mSelIndex != (int) arg3;
                // ArrayAdapter uses the position as the item id, so arg3 equals pos; for example,
                // choosing the third title sets mSelIndex to 2 and shows mImageIds[2].
                mSelIndex = (int) arg3;
                Drawable selIcon = mContext.getResources().getDrawable(mImageIds[mSelIndex]);
                mIvRestriction.setImageDrawable(selIcon);
                if (selChanged) {
                    ((RouteRestrictionsAdapter) mListView.getAdapter()).notifyDataSetChanged();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        return convrView;
    }

    public RouteOptionsService.RouteAvoidTypeEnum getType() {
        return mType;
    }
}
