/*
 * Country picker adapter that shows each country as a name plus flag, and turns the final
 * placeholder entry into a button that requests more maps. getView and getDropDownView both hand
 * off to getCustomView, which inflates a fresh row each time and decides by position whether to
 * show a country or the button. A click on the button goes to the callback set through
 * setOnRequestMoreMapsCallback, if one was set.
 */
package com.mirator.fona.ui.locationentry.address.overview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirator.fona.ui.mymaps.MyMapsCountryFlagHelper;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class CountrySpinnerAdapter extends ArrayAdapter<OverviewFragment.StringWithTag>
{
    /**
     * Serves as both the text and the tag of the placeholder entry. getCustomView recognises that
     * entry by its displayed text.
     */
    public static final String DUMMY_ITEM_LANGUAGE_CODE = "dummy";

    /**
     * Item count taken once in the constructor. Later adds or removes through the ArrayAdapter do
     * not change it, so the placeholder check relies on the list size at construction.
     */
    private int mCount = 0;
    private RequestMapsCommand mRequestMoreMaps;


    public interface RequestMapsCommand
    {
        public void onRequestMoreMaps();
    }

    public void setOnRequestMoreMapsCallback(RequestMapsCommand command)
    {
        mRequestMoreMaps = command;
    }

    public CountrySpinnerAdapter(Context context, int textViewID, int dropDownID, ArrayList<OverviewFragment.StringWithTag> data)
    {
        super(context, dropDownID, data);
        mCount = data.size();

    }

    public View getCustomView(int position, View convertView, ViewGroup parent)
    {
        // data have been set in the constructor
        // retrieve and set the country name
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View mySpinner = inflater.inflate(R.layout.spinneritem_country_flag, parent, false);
        TextView main_text = (TextView) mySpinner.findViewById(R.id.tvCountryName);
        OverviewFragment.StringWithTag item = CountrySpinnerAdapter.super.getItem(position);
        main_text.setText(item.toString());
        // retrieve and set the country flag
        ImageView flag_image_dw = (ImageView) mySpinner.findViewById(R.id.ivCountryFlag);
        // The tag is cast to String, so every item must carry a String tag; the placeholder's tag
        // is the dummy code too.
        int flag_resource_id = MyMapsCountryFlagHelper.getResourceIDForCountryCode((String)item.mTag);
        flag_image_dw.setImageResource(flag_resource_id);

        Button request_more_maps = (Button) mySpinner.findViewById(R.id.btnAcquireMoreMaps);

        // Only the last position, and only when its text equals the placeholder code, becomes the
        // button. For a list of five items only position 4 can qualify, and a country with that
        // text anywhere else stays a normal row.
        if(position == mCount -1 && main_text.getText().equals(DUMMY_ITEM_LANGUAGE_CODE))
        {
            main_text.setVisibility(View.GONE);
            flag_image_dw.setVisibility(View.GONE);
            request_more_maps.setVisibility(View.VISIBLE);
            request_more_maps.setClickable(true);

            request_more_maps.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Without a registered callback the button click has no effect.
                    if(mRequestMoreMaps != null)
                    {
                        mRequestMoreMaps.onRequestMoreMaps();
                    }
                }
            });
        }
        else
        {
            main_text.setVisibility(View.VISIBLE);
            flag_image_dw.setVisibility(View.VISIBLE);
            request_more_maps.setVisibility(View.GONE);
            request_more_maps.setClickable(false);
        }

        return mySpinner;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent);
    }
}
