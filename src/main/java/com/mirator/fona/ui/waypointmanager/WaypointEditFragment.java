/*
 * Edit form holding a single name field: the screen writes the name in with setWaypointName and
 * reads it back on confirm or state save. The type accessors keep no state; getWaypointType
 * returns 0 and setWaypointType ignores its argument.
 */
package com.mirator.fona.ui.waypointmanager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.mirator.fona.FonaFragment;
import com.mirator.fona.ui.locationentry.ClearableText;

import de.unitednavigation.fona.R;

public class WaypointEditFragment extends FonaFragment {

    private View mRootView;
    private ClearableText mNameEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_waypointmanager_edit_waypoint, container, false);

        mNameEdit = (ClearableText) mRootView.findViewById(R.id.waypoint_manager_edit_waypoint_name_ed);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the soft keyboard on pause so it does not stay open over the next screen.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mNameEdit.getWindowToken(), 0);
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.waypoint_edit_actionbar;
    }

    /**
     * Both name accessors need onCreateView to have run, since mNameEdit is assigned there.
     */
    public void setWaypointName(String name) {
        mNameEdit.setText(name);
    }

    public String getWaypointName() {
        return mNameEdit.getText().toString();
    }

    public int getWaypointType() {
        return 0;
    }

    public void setWaypointType(int type) {
    }
}
