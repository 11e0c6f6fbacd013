/*
 * Fills list rows for recorded track files using the ViewHolder pattern. getView inflates a row
 * layout only when no recycled view is supplied and caches its child views in a ViewHolder stored
 * as the view's tag. Each call then writes the entry's name, formatted length, duration, ascent
 * and date, and sets the visibility of the active-direction and profile icons.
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
import com.mirator.userapi.common.RouteCalcOptions;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

public class RecordedTrackFilesAdapter extends BaseAdapter {

  private Context mContext;

  /**
   * The caller's list itself, not a copy, so changes to it appear once the adapter is told the
   * data changed.
   */
  private ArrayList<TrackFileData> mEntries;

  public RecordedTrackFilesAdapter(Context context, ArrayList<TrackFileData> entries) {
    mContext = context;
    mEntries = entries;
  }
  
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
    // Every row reports id 0, so item ids do not tell entries apart.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // A recycled view already carries its ViewHolder in the tag, so inflating and findViewById run
    // only for newly created rows.
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(mContext);

      convertView = inflater.inflate(R.layout.listitem_trackmanager_recorded_track, null);

      ViewHolder viewHolder = new ViewHolder();

      viewHolder.iv_profile = (ImageView )convertView.findViewById(R.id.recorded_track_item_profile_img);
      viewHolder.iv_active_forward = (ImageView )convertView.findViewById(R.id.recorded_track_item_active_forward_img);
      viewHolder.iv_active_reverted = (ImageView )convertView.findViewById(R.id.recorded_track_item_active_reverted_img);
      viewHolder.iv_length = (ImageView )convertView.findViewById(R.id.recorded_track_item_length_img);
      viewHolder.iv_duration = (ImageView )convertView.findViewById(R.id.recorded_track_item_duration_img);
      viewHolder.iv_ascent = (ImageView )convertView.findViewById(R.id.recorded_track_item_ascent_img);
      viewHolder.tv_name = (TextView )convertView.findViewById(R.id.recorded_track_item_name_tv);
      viewHolder.tv_length = (TextView )convertView.findViewById(R.id.recorded_track_item_length_tv);
      viewHolder.tv_duration = (TextView )convertView.findViewById(R.id.recorded_track_item_duration_tv);
      viewHolder.tv_ascent = (TextView )convertView.findViewById(R.id.recorded_track_item_ascent_tv);
      viewHolder.tv_date = (TextView )convertView.findViewById(R.id.recorded_track_item_date_tv);

      convertView.setTag(viewHolder);
    }

    // The holder may belong to a row that showed another entry, so every field below is set on
    // every call to overwrite the old values.
    ViewHolder holder = (ViewHolder)convertView.getTag();

    holder.tv_name.setText(getItem(position).getName());
    holder.tv_length.setText(Quantity.Format(getItem(position).getLengthMeta(), Quantity.Type.Length));
    // Durations are shown as hours and minutes or minutes and seconds, as the H_M_or_M_S format
    // selects.
    holder.tv_duration.setText(Quantity.Format(getItem(position).getDurationMeta(), Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_or_M_S));
    holder.tv_ascent.setText(Quantity.Format(getItem(position).getAscentMeta(), Quantity.Type.AltitudeShort));
    holder.tv_date.setText(Quantity.Format(getItem(position).getDate(), Quantity.Type.PointInTime, Quantity.OutputFormat.Date_Time));

    // Active Forward shows only the forward icon, Reverted shows only the reverted icon, and any
    // other value hides both.
    holder.iv_active_forward.setVisibility(getItem(position).getActive() == TrackFileData.Active.Forward ? View.VISIBLE : View.GONE);
    holder.iv_active_reverted.setVisibility(getItem(position).getActive() == TrackFileData.Active.Reverted ? View.VISIBLE : View.GONE);
    
    // the profile image keeps its space even if no road user is set
    holder.iv_profile.setVisibility(getItem(position).getRoadUserMeta() == RouteCalcOptions.RoadUser.UNDEFINED ?
          View.INVISIBLE : View.VISIBLE);

    return convertView;
  }

  /**
   * Holds the row's child views after the first lookup; the length, duration and ascent images are
   * looked up but not changed by getView.
   */
  static class ViewHolder {
    public ImageView iv_profile;
    public ImageView iv_active_forward;
    public ImageView iv_active_reverted;
    public ImageView iv_length;
    public ImageView iv_duration;
    public ImageView iv_ascent;
    public TextView tv_name;
    public TextView tv_length;
    public TextView tv_duration;
    public TextView tv_ascent;
    public TextView tv_date;
  }
}
