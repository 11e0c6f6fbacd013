/*
 * Carries the user profile type and the destinations passed as varargs to the position flow. With
 * no destinations given, getDestinations returns an empty array, not null.
 */
package com.mirator.fona.ui.position;

import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.userapi.common.ILocation;

public class DeterminePositionArgs {
    private ILocation[] mDestination;
    private RouteOptionsService.UserProfileType mProfile;
    public DeterminePositionArgs(RouteOptionsService.UserProfileType profile, ILocation... destination) {
        mDestination = destination;
        mProfile = profile;
    }

    public RouteOptionsService.UserProfileType getProfile() {
        return mProfile;
    }

    public ILocation[] getDestinations() {
        return mDestination;
    }
}
