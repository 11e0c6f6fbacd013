/*
 * Shows a dialog with two radio buttons for how a track is turned into a route. The button checked
 * at first comes from the stored preference, with 0 for converting to a route and 1 for track
 * bearing. A click stores the chosen value, saves it and forwards the choice to the hosting screen
 * through ICallback. The host screen must implement ICallback, or the cast in the listener throws
 * ClassCastException.
 */
package com.mirator.fona.ui.trackmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.mirator.common.ui.flow.BaseDialogFragment;

import de.unitednavigation.fona.R;

public class SelectConvertTrackFragment extends BaseDialogFragment {

  private RadioButton mConvertToRoute;
  private RadioButton mTrackBearing;
  
  public static interface ICallback {
    public void onConvertToRouteClicked();
    public void onTrackBearingClicked();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Loaded once per view creation and captured by both listeners, which change and save this
    // same instance.
    final TrackManagerPreferences prefs = TrackManagerPreferences.load();

    View view = inflater.inflate(R.layout.fragment_select_convert_track, container, false);

    getDialog().setTitle(R.string.convert_track_title);

    mConvertToRoute = (RadioButton)view.findViewById(R.id.select_convert_track_option_convert_to_route_rb);
    // A stored value other than 0 or 1 leaves both buttons unchecked.
    mConvertToRoute.setChecked(prefs.getSelectConvertTrackDefault() == 0);
    mConvertToRoute.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Saved before the callback, so the choice is kept even when the callback moves the flow
        // on to another screen.
        prefs.setSelectConvertTrackDefault(0);
        prefs.save();

        ((ICallback)getScreen()).onConvertToRouteClicked();
      }      
    });
    
    mTrackBearing = (RadioButton)view.findViewById(R.id.select_convert_track_option_track_bearing_rb);
    mTrackBearing.setChecked(prefs.getSelectConvertTrackDefault() == 1);
    mTrackBearing.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        prefs.setSelectConvertTrackDefault(1);
        prefs.save();

        ((ICallback)getScreen()).onTrackBearingClicked();
      }      
    });
    return view;
  }
}
