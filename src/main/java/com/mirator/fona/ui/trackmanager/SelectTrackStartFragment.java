/*
 * Shows a dialog with two radio buttons for how a track is started, either by routing to its start
 * or going direct. The checked button comes from the stored preference, with 0 for going to the
 * start and 1 for direct. A click stores and saves the chosen value, then calls the host screen
 * through ICallback, which the screen must implement for the cast to succeed.
 */
package com.mirator.fona.ui.trackmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.mirator.common.ui.flow.BaseDialogFragment;

import de.unitednavigation.fona.R;

public class SelectTrackStartFragment extends BaseDialogFragment {

  private RadioButton mToStart;
  private RadioButton mDirect;
  
  public static interface ICallback {
    public void onToStartClicked();
    public void onDirectClicked();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    final TrackManagerPreferences prefs = TrackManagerPreferences.load();

    View view = inflater.inflate(R.layout.fragment_select_track_start, container, false);

    getDialog().setTitle(R.string.select_track_start_title);

    mToStart = (RadioButton)view.findViewById(R.id.select_track_start_option_to_start_rb);
    // A stored value other than 0 or 1 leaves neither button checked.
    mToStart.setChecked(prefs.getSelectTrackStartDefault() == 0);
    mToStart.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The preference is saved before the callback, so it persists even when the screen then
        // leaves the dialog.
        prefs.setSelectTrackStartDefault(0);
        prefs.save();

        ((ICallback)getScreen()).onToStartClicked();
      }      
    });
    
    mDirect = (RadioButton)view.findViewById(R.id.select_track_start_option_direct_rb);
    mDirect.setChecked(prefs.getSelectTrackStartDefault() == 1);
    mDirect.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        prefs.setSelectTrackStartDefault(1);
        prefs.save();

        ((ICallback)getScreen()).onDirectClicked();
      }      
    });
    return view;
  }
}
