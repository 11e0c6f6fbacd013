package com.mirator.fona.ui.locationentry.onlinesearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirator.fona.ui.mymaps.MyMapsCountryFlagHelper;
import com.mirator.userapi.common.AddressWithName;
import com.mirator.userapi.common.Quantity;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

/**
 * Custom list adapter, which arranges poi's and addresses found by target search into the list view
 * items.
 */
public class OnlineSearchListAdapter extends ArrayAdapter<AddressWithName> {
    private ArrayList<AddressWithName> mAddresses;
    private Context mContext;
    private OnlineSearchFragment.CallbackOnlineSearch mCallback;

    /**
     * Constructor.
     *
     * @param context    Context in which the adapter is created.
     * @param rowLayout  Layout resource ID for rows within the list.
     * @param addresses  The list of addresses in form of an array list, which shall be displayed.
     * @param mCallback  Callback for address item clicks.
     */
    public OnlineSearchListAdapter(Context context, int rowLayout, ArrayList<AddressWithName> addresses, OnlineSearchFragment.CallbackOnlineSearch mCallback) {

        // The list passed to super backs getItem and getCount, which the fragment reads via
        // getItemAtPosition. getView reads the private copy made below. Both must hold the same
        // entries, and changes made through ArrayAdapter methods such as add or clear do not reach
        // that copy.
        super(context, rowLayout, addresses);

        this.mCallback = mCallback;
        mContext = context;
        mAddresses = new ArrayList<>();
        mAddresses.addAll(addresses);
    }

    /**
     * Returns a view for each object in a ListView. The view for the row shall be created or reused.
     * The view holder pattern is used for reccycling views.
     *
     * @param position Integer representing the position of each object within a collection or list.
     * @param convertView View object that may be reused.
     * @param parent Parent of the view hierarchy.
     * @return Inflated view for each object in the list.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            //
            // For optimal memory allocation and performance increase, create the view 'from scratch', only
            // if it wasn't already recycled.
            //
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Always inflates listitem_online_search, whatever rowLayout was given to the
            // constructor. With a null parent, the layout_ attributes of the row root are ignored.
            convertView = inflater.inflate(R.layout.listitem_online_search, null);

            //
            // Instance of view holder pattern used for allocated views.
            //
            viewHolder = new ViewHolder();

            //
            // Assign items to view holder.
            //
            viewHolder.Type = (ImageView)convertView.findViewById(R.id.ivAddressType);
            viewHolder.Name = (TextView)convertView.findViewById(R.id.tvAddressName);
            viewHolder.Country = (ImageView)convertView.findViewById(R.id.ivAddressCountry);
            viewHolder.Zip = (TextView)convertView.findViewById(R.id.tvAddressZip);
            viewHolder.City = (TextView)convertView.findViewById(R.id.tvAddressCity);
            viewHolder.Street = (TextView)convertView.findViewById(R.id.tvAddressStreet);
            viewHolder.HouseNr = (TextView)convertView.findViewById(R.id.tvAddressHouseNr);
            //
            // Cache the view holder pattern instance within the tag in case of reusage of
            // the allocated view.
            //
            convertView.setTag(viewHolder);
        }
        else {
            //
            // In order to improve performance and minimize memory allocation, no 'fresh' creation
            // of the view has to be performed, reuse the view holder hold within tag instead.
            //
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // position ranges over getCount, which counts the list held by super, not mAddresses.
        AddressWithName currentAddress = mAddresses.get(position);
        String addressItemName = currentAddress.getName();

        // A result with a null or empty name is labelled by its formatted geo position instead,
        // using " " as separator.
        if (addressItemName == null || addressItemName.isEmpty())
        {
            addressItemName = Quantity.Format(currentAddress.getGeoPos(), Quantity.Type.GeoPosition, " ");
        }

        viewHolder.Name.setText(addressItemName);

        int flagResID = MyMapsCountryFlagHelper.getResourceIDForCountryCode(currentAddress.getCountryCode());
        viewHolder.Country.setImageResource(flagResID);
        viewHolder.Zip.setText(currentAddress.getZipCode());
        viewHolder.City.setText(currentAddress.getCity());
        viewHolder.Street.setText(currentAddress.getStreet());
        viewHolder.HouseNr.setText(currentAddress.getHouseNumber());

        return convertView;
    }

    /**
     * Content setup pattern of the view using the view holder pattern through caching of references used to
     * fill the list view separators with content.
     */
    private class ViewHolder {
        /**
         * Image view to render the address item type.
         */
        ImageView Type;

        /**
         * Text view for showing the address item text.
         */
        TextView Name;

        /**
         * Imageview to show the country flag information of the found address.
         */
        ImageView Country;

        /**
         * Text view for showing the address item zip code.
         */
        TextView Zip;

        /**
         * Text view for showing the address item city.
         */
        TextView City;

        /**
         * Text view for showing the address item street.
         */
        TextView Street;

        /**
         * Text view for showing the address item house number.
         */
        TextView HouseNr;
    }
}
