/*
 * Supplies list rows for transferred tracks. Each row shows the track name, its date formatted as
 * date and time through Quantity.Format, and an icon when the track is active in the tour forward
 * or reversed. Rows are recycled through convertView with a ViewHolder kept in the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.mirator.fona.ui.trackmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirator.userapi.common.Quantity;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class TransferredTrackFilesAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Kept as the given reference, so changes to the caller's list show up in the next getCount or
     * getView.
     */
    private ArrayList<TrackFileData> mEntries;

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public TrackFileData getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Cached subview references for one row, created once per inflated row.
     */
    static class ViewHolder {
        public ImageView iv_active_forward;
        public ImageView iv_active_reverted;
		public TextView tv_name;
		public TextView tv_date;
	}

	public TransferredTrackFilesAdapter(Context context, ArrayList<TrackFileData> entries) {
        mContext = context;
        mEntries = entries;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// unnecessary
		// but more robust
		View mView = convertView;

		// Check if there is an view which can be reused
		if (mView == null) {
			// if not, inflate view from xml definition
			mView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_trackmanager_transferred_track, null);

			// create new view holder
			// define view holder for optimized access to subviews
			ViewHolder holder = new ViewHolder();
            holder.iv_active_forward = (ImageView)mView.findViewById(R.id.transferred_track_item_active_forward_img);
            holder.iv_active_reverted = (ImageView)mView.findViewById(R.id.transferred_track_item_active_reverted_img);
			holder.tv_name = (TextView) mView.findViewById(R.id.transferred_track_item_name_tv);
			holder.tv_date = (TextView) mView.findViewById(R.id.transferred_track_item_date_tv);

			// set holder
			mView.setTag(holder);
		}

		// get holder back
		// accessing the different sub views is therefore optimized
		((ViewHolder) mView.getTag()).tv_name.setText(getItem(position).getName());
		((ViewHolder) mView.getTag()).tv_date.setText(Quantity.Format(getItem(position).getDate(), Quantity.Type.PointInTime, Quantity.OutputFormat.Date_Time));

        {
            ViewHolder holder = ((ViewHolder) mView.getTag());
            // Forward shows only the forward icon, Reverted only the reverted one, and No hides
            // both. Both visibilities are set on every call because a recycled row may still carry
            // the previous item's icons.
            holder.iv_active_forward.setVisibility(getItem(position).getActive() == TrackFileData.Active.Forward ? View.VISIBLE : View.GONE);
            holder.iv_active_reverted.setVisibility(getItem(position).getActive() == TrackFileData.Active.Reverted ? View.VISIBLE : View.GONE);
        }

		return mView;
	}

}
