/*
 * Hosts UserProfileFragment and turns its confirm callback into a UserProfileEvent posted as a
 * flow event; the title comes from a string resource.
 */
package com.mirator.fona.ui.settings.userprofile;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.FlowEvent;

import de.unitednavigation.fona.R;

public class UserProfileScreen extends BaseScreen<UserProfileFragment> implements UserProfileFragment.CallbackUserProfil {

    public UserProfileScreen() {
        super(false);
    }

    @Override
    protected UserProfileFragment createFragment() {
        return new UserProfileFragment();
    }

    public static class UserProfileEvent extends FlowEvent {}

    @Override
    public void onUserProfil() {
        // Posted only after the fragment has stored the valid fields.
        post(new UserProfileEvent());
    }

    @Override
    public int getTitleId() {
        return R.string.settings_user_profile_header;
    }
}
