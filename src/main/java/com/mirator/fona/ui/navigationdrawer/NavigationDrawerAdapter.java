/*
 * Shows the items of an Android Menu as ListView rows, recycling row views through a view holder
 * kept in each row's tag. Each row shows the item's title and icon, and its FeatureTagGroup gets
 * the item id. The application's FeatureManager is handed to that group once, when the row is
 * first inflated. Count, items and ids are all read straight from the menu given to the
 * constructor.
 */
package com.mirator.fona.ui.navigationdrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirator.controls.feature.FeatureTagGroup;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.feature.FeatureManager;

import de.unitednavigation.fona.R;

public class NavigationDrawerAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated, not on
     * every rebind.
     */
    private static class ViewHolder {
        TextView titleTextView;
        ImageView iconImageView;
        FeatureTagGroup featureTagGroup;
    }

    private FeatureManager mFeatureManger;
    private Context mContext;
    private Menu mMenu;

    public NavigationDrawerAdapter(Context context, Menu menu) {
        mFeatureManger = FonaApplication.get(context)
                .getFonaModel().getFeatureManager();
        this.mContext = context;
        this.mMenu = menu;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
		ViewHolder holder;

		// A recycled convertView already carries its holder in its tag. A new row is inflated with
		// the parent for layout params, but attachToRoot is false so the ListView itself adds it.
		if (convertView == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.listitem_navigation_drawer, parent, false);
			holder = new ViewHolder();
			holder.titleTextView = (TextView) v.findViewById(R.id.navdrawer_title_tv);
            holder.iconImageView = (ImageView) v.findViewById(R.id.navdrawer_icon_iv);
            holder.featureTagGroup = (FeatureTagGroup) v.findViewById(R.id.navdrawer_feature_tag_group);
            holder.featureTagGroup.setFeatureManager(mFeatureManger);
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

        // If no item comes back, the row keeps whatever a recycled view last showed.
        MenuItem menuItem = mMenu.getItem(position);
        if(menuItem != null) {
            holder.titleTextView.setText(menuItem.getTitle());
            // The menu item id rides on the title view's tag, so code that holds only that view
            // can tell which item it shows.
            holder.titleTextView.setTag(menuItem.getItemId());
            holder.iconImageView.setImageDrawable(menuItem.getIcon());
            holder.featureTagGroup.setFeatureId(menuItem.getItemId());
        }

        return v;
	}

    @Override
    public int getCount() {
        return mMenu.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return mMenu.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are menu item ids, not positions: position 0 reports the first item's id,
        // whatever that id is.
        return getItem(position).getItemId();
    }

    /**
     * Linear search over every item. It returns the first match when ids repeat and null when none
     * matches.
     */
    public MenuItem getItemById(int id) {
        for (int i = 0; i < getCount(); i ++) {
            MenuItem mi = getItem(i);
            if (mi.getItemId() == id) {
                return mi;
            }
        }
        return null;
    }

}
