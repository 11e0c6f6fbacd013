/*
 * Base fragment for location-entry screens whose options menu has the application's feature
 * manager decide whether the add-waypoint item is visible.
 */
package com.mirator.fona.ui.locationentry;

import android.view.Menu;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;

import de.unitednavigation.fona.R;

public class BaseLocationEntryFragment extends FonaFragment {

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        FonaApplication.instance().getFonaModel().getFeatureManager().setMenuItemVisibility(menu, R.id.action_add_waypoint);
    }
}
