/*
 * Carries the tour session, user profile and destinations that StartGuidanceFlow hands to its
 * position sub-flow and saves to a Bundle.
 */
package com.mirator.fona.ui.startguidance;

import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.userapi.common.ILocation;

public class StartGuidanceArgs {

	private RouteOptionsService.UserProfileType mProfile;

	private ILocation[] mDestinations;

	private TourSession mTourSession;

	/**
	 * The destinations varargs array is stored as passed and returned by the getter without
	 * copying, so any change to it is shared.
	 */
	public StartGuidanceArgs(final TourSession tourSession,
			final RouteOptionsService.UserProfileType profile, final ILocation... destinations) {
		mProfile = profile;
		mDestinations = destinations;
		mTourSession = tourSession;
	}

	public TourSession getTourSession() {
		return mTourSession;
	}

	public RouteOptionsService.UserProfileType getProfile() {
		return mProfile;
	}

	public ILocation[] getDestinations() {
		return mDestinations;
	}

}
