/*
 * Hosts the routing-profile dialog and handles the user's choice. On a selection it loads the
 * preferences and compares the chosen type with the stored one. Only when they differ does it save
 * the new type and pass the profile's road user to the map matcher module. A ProfileSelectedEvent
 * with the old and new type is posted in either case.
 */
package com.mirator.fona.ui.routecalculation;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService.UserProfileType;

import de.unitednavigation.fona.R;

public class SelectRoutingProfileScreen
    extends BaseScreen<SelectRoutingProfileFragment>
    implements SelectRoutingProfileFragment.Callback {

    private boolean mHideBearingOption;

    /**
     * The event carries both types, so a listener can tell a real change from re-picking the
     * current profile, in which case old and new are equal.
     */
    public static class ProfileSelectedEvent implements IFlowEvent {
        private UserProfileType mOldUserProfileType;
        private UserProfileType mNewUserProfileType;

        public ProfileSelectedEvent(UserProfileType oldUserProfileType, UserProfileType newUserProfileType) {
            mOldUserProfileType = oldUserProfileType;
            mNewUserProfileType = newUserProfileType;
        }

        public UserProfileType getOldUserProfileType() { return mOldUserProfileType; }

        public UserProfileType getNewUserProfileType() { return mNewUserProfileType; }

    }

    /**
     * With no argument the bearing option stays visible, because mHideBearingOption defaults to
     * false.
     */
    public SelectRoutingProfileScreen() {
        super(false);
    }

    public SelectRoutingProfileScreen(boolean hideBearingOption) {
        super(false);
        mHideBearingOption = hideBearingOption;
    }

    @Override
    protected SelectRoutingProfileFragment createFragment() {
        return SelectRoutingProfileFragment.newInstance(R.string.routingprofile_title, mHideBearingOption);
    }

    @Override
    public void onProfileSelected(UserProfileType type) {

        RouteCalcPreferences calcPrefs = RouteCalcPreferences.load();
        UserProfileType oldUserProfile = calcPrefs.getActualProfileType();
        // Reference comparison works for enum constants. Picking the current profile skips saving
        // and leaves the map matcher untouched.
        if (oldUserProfile != type) {
            calcPrefs.setActualProfileType(type);
            calcPrefs.save();

            // inform the mapmatcher module about the new profile
            FonaApplication.get(getContext()).getFonaModel().getMapmatcherModule().setRoadUser(calcPrefs.getProfile(type).getRoadUser());

        }

        // Posted even when nothing changed, so the flow always receives an answer to the dialog.
        post(new ProfileSelectedEvent(oldUserProfile, type));
    }

}
