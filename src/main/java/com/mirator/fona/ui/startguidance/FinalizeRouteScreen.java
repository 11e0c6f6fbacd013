/*
 * Prepares a tour session for guidance from the current position while a progress fragment is
 * shown. On entry it decides whether to recalculate: a single-destination tour is recalculated
 * only when its start lies beyond a threshold from the current position, and every
 * multi-destination tour is recalculated. Recalculation and elevation-profile creation run on a
 * background task that reports progress to the fragment and then posts RouteReadyEvent or a
 * RouteCalculationFailedEvent to the flow. The session, position and profile are saved to and
 * restored from a Bundle.
 */
package com.mirator.fona.ui.startguidance;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tour.TourDestination;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.model.util.ArgUtils;
import com.mirator.fona.ui.common.ProgressWithProfileFragment;
import com.mirator.fona.ui.routecalculation.CalculateRouteScreen;
import com.mirator.userapi.common.GeoCalc;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.KindOfDestination;
import com.mirator.userapi.common.RoutePoint;
import com.mirator.userapi.common.TravelType;
import com.mirator.userapi.outmsg.OutMsgRoutingFailureBase;
import com.mirator.userapi.outmsg.OutMsgTourCalculateFailure;
import com.mirator.userapi.outmsg.OutMsgTourCreateElevationProfileFailure;
import com.mirator.userapi.outmsg.OutMsgTourGetElevationProfileSuccess;

import de.unitednavigation.fona.R;

import timber.log.Timber;

public class FinalizeRouteScreen extends BaseScreen<ProgressWithProfileFragment> {

	/**
	 * Posted once the route is ready, carrying the session; StartGuidanceFlow moves on to its
	 * guidance state with this payload.
	 */
	public class RouteReadyEvent extends PayloadFlowEvent<TourSession> {

		public RouteReadyEvent(TourSession payload) {
			super(payload);
		}

	}

	private static final String KEY_PROFILE = "keyProfile";

	private static final String KEY_CURRENT_LOCATION = "keyCurrentLocation";

	private static final String KEY_TOUR_SESSION = "keyTourSession";

	private TourSession mTourSession;

	/**
	 * Distance below which the first destination is switched to bearing travel; it is compared
	 * with the same GeoCalc distance as RECALC_THRESHOLD_METERS.
	 */
	private static final int FORCE_BAERING_TO_FIRST_DESTINATION_THRESHOLD = 100;

	/**
	 * Distance acceptable for route following mode
	 */
	private static final int RECALC_THRESHOLD_METERS = 5000;

	private RouteOptionsService.UserProfileType mProfile;

	/**
	 * Starting point for recalculation; onEnter may replace it with a shifted copy of the first
	 * destination's route point.
	 */
	private RoutePoint mCurrentPosition;

	public FinalizeRouteScreen(TourSession tourSession,
			RouteOptionsService.UserProfileType userProfile, ILocation currentPosition) {
		this();
		ArgUtils.checkArgNotNull(tourSession,
				"tourSession was null");
		mTourSession = tourSession;
		ArgUtils.checkArgNotNull(userProfile,
				"profile was null");
		ArgUtils.checkArgNotNull(currentPosition,
				"currentPosition was null");
		// Only the geographic position of the given location is kept, wrapped in a new RoutePoint.
		mCurrentPosition = new RoutePoint(currentPosition.getGeoPos());
		mProfile = userProfile;
	}

	protected FinalizeRouteScreen() {
		super(false);
	}

	@Override
	protected ProgressWithProfileFragment createFragment() {
		// The progress fragment shows the last destination to consider, not the first, as its
		// target.
		final int lastDestinationToConsiderHandle = mTourSession.getLastDestinationToConsiderHandle();
		final TourDestination lastDestinationToConsider = mTourSession.getDestination(lastDestinationToConsiderHandle);
		final ILocation destination = lastDestinationToConsider
				.getLocation();
		return ProgressWithProfileFragment.newInstance(getContext(),
				R.string.routecalc_recalculating_title, "", destination,
				mProfile, 256);
	}

	@Override
	protected boolean onEnter(Context context) {
		final int firstDestinationToConsiderHandle = mTourSession.getDestinationHandle(0);

		boolean doTheRecalc = false;

		// With exactly one destination, a start 6000 away from the current position gives 6000 >
		// 5000, so the existing route is deleted and a recalculation is forced; at 4000 the
		// existing route is kept.
		if (mTourSession.getNumberOfDestinations() == 1) {
			// guide to target
			Timber.d("Guide to target");
			final int distance = GeoCalc.euclideanDistance(
					mTourSession.getStart(), mCurrentPosition.getGeoPos());

			if (distance > RECALC_THRESHOLD_METERS) {
				// not acceptable for route following
				Timber.d("distance > threshold: " + distance);
				boolean routeDeleted = mTourSession.deleteRoute(firstDestinationToConsiderHandle);
				Timber.d("route deleted: " + routeDeleted);
				doTheRecalc = true;
			}

		} else {
			// A-B Routing or round Trip
			Timber.d("A-B Routing or loop");
			TourDestination firstDestinationToConsider = mTourSession
					.getDestination(firstDestinationToConsiderHandle);
			final int distance = GeoCalc.euclideanDistance(
					firstDestinationToConsider.getLocation().getGeoPos(),
					mCurrentPosition.getGeoPos());
			// A distance under 1 means the current position coincides with the first destination.
			// The start is replaced by that destination's route point with longitude raised by 1,
			// latitude lowered by 1 and segment distance moved by one (5 becomes 4; 0 or 1 become
			// 1 or 2), so start and destination differ.
			if (distance < 1) {
				// start coincides with the first destination: shift the start slightly
				final RoutePoint location = firstDestinationToConsider
						.getRoutePoint();
				final int segmentDistance = location.getDistance();
				final GeoPos getGeoPos = location.getGeoPos();
				final RoutePoint newLocation = new RoutePoint(
						location.getPathNode(), new GeoPos(
								getGeoPos.getLongitude() + 1,
								getGeoPos.getLatitude() - 1),
								(segmentDistance > 1) ? (segmentDistance - 1)
										: (segmentDistance + 1),
										location.getRoadSide(), location.isIgnoreDirection());
				mCurrentPosition = newLocation;
			}

			// Any distance under 1 also falls here, so a coinciding start always gets bearing
			// travel as well.
			if (distance < FORCE_BAERING_TO_FIRST_DESTINATION_THRESHOLD) {
				// Go for bearing to first waypoint when close to the start
				FonaApplication fonaApplication = FonaApplication
						.get(context);
				firstDestinationToConsider
				.setTourBearingOptions(fonaApplication
						.getFonaModel().getRouteOptionsService()
						.getTourBearingOptions(
								KindOfDestination.NORMAL));
				firstDestinationToConsider.setTravelType(TravelType.BEARING);
				firstDestinationToConsider.setContinueGuidance(true);
				//put it back, so we have the changes present.
				mTourSession.updateDestination(firstDestinationToConsider);
			}
			// Every tour with more than one destination is recalculated, whatever the checks above
			// found.
			doTheRecalc = true;
		}

		OutMsgTourGetElevationProfileSuccess elevationProfile = null;

		try {
			// Any exception here forces a recalculation; a null return without an exception leaves
			// the decision unchanged.
			elevationProfile = mTourSession.getElevationProfile(-1);
		} catch (Exception e) {
			// no elevation profile available, recalculate
			doTheRecalc = true;
		}

		// something has to be done: either re-calculate route or recreate elevation profile
		if (doTheRecalc) {
			reCalc();
		} else {
			// The route is kept. A missing elevation profile is created synchronously, and a
			// failure there is only logged, so RouteReadyEvent is posted either way.
			if (elevationProfile == null) {
				Timber.d("creating elevation profile");
				try {
					mTourSession.createElevationProfile(-1);
				} catch (UserApiError e) {
					Timber.e("failed to create an elevation profile");
				}
			}
			post(new RouteReadyEvent(mTourSession));
		}
		// True when the background task was started and will post the outcome later; false when
		// RouteReadyEvent was already posted here.
		return doTheRecalc;
	}

	/**
	 * doInBackground runs off the main thread and returns the event to post. onProgressUpdate and
	 * onPostExecute run on the main thread, so the fragment update and the post happen there.
	 */
	private void reCalc() {
		Timber.d("will re-calculate");
		new AsyncTask<Void, Integer, IFlowEvent>() {

			@Override
			protected IFlowEvent doInBackground(
					final Void... params) {

				try {
					final TourSession.CalculateProgressHandler progressHandler = new TourSession.CalculateProgressHandler() {
						@Override
						public void onUpdate(
								final TourSession.CalculateTourUpdateEvent payload) {
							Integer[] progress = { payload.getProgress() };
							publishProgress(progress);

						}
					};

					mTourSession.calculateTour(mCurrentPosition, -1, progressHandler);

				} catch (final UserApiError error) {
					// The failure message is cast to the tour-calculation failure type, and its
					// tour result, destination handle and shortest-path result are copied into the
					// failure event for the flow.
					final OutMsgTourCalculateFailure tourCalculationFailureMsg = ((OutMsgTourCalculateFailure) error
							.getOutMsg());
					final CalculateRouteScreen.RouteCalculationFailedEvent event = new CalculateRouteScreen.RouteCalculationFailedEvent(
							mTourSession, tourCalculationFailureMsg.getTourResult(),
							tourCalculationFailureMsg.getDestinationHandle(),
							tourCalculationFailureMsg.getComputeSptResult());
					return event;
				}

				try {
					Timber.d("done re-calculating");
					mTourSession.createElevationProfile(-1);
				} catch (UserApiError e) {

					Timber.e("failed to create an elevation profile: "
							+ e.getMessage());
					OutMsgTourCreateElevationProfileFailure failure = (OutMsgTourCreateElevationProfileFailure) e
							.getOutMsg();

					// No shortest-path result applies to an elevation-profile failure, so
					// CSPTR_NOT_APPLICABLE is passed.
					final CalculateRouteScreen.RouteCalculationFailedEvent event = new CalculateRouteScreen.RouteCalculationFailedEvent(
							mTourSession, failure.getTourResult(), failure.getDestinationHandle(),
							OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_NOT_APPLICABLE);
					return event;
				}
				Timber.d("elevation profile created");
				final RouteReadyEvent event = new RouteReadyEvent(mTourSession);
				return event;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				getFragment().updateProgress(values[0]);
			}

			@Override
			protected void onPostExecute(final IFlowEvent event) {
				post(event);
			}

		}.execute();
	}

	@Override
	protected void onSaveState(Bundle bundle) {

		final Gson gson = GsonHelper.gsonInstance();

		// Only the session's handle is stored; onRestoreState looks the session up again in the
		// tour module by that handle.
		bundle.putInt(KEY_TOUR_SESSION, mTourSession.getHandle());

		GsonHelper.storeLocation(gson, bundle, KEY_CURRENT_LOCATION,
				mCurrentPosition);

		// The profile is saved as its JSON text, which onRestoreState reads back with getString
		// and parses.
		bundle.putSerializable(KEY_PROFILE, gson.toJson(mProfile));
	}

	@Override
	protected void onRestoreState(Bundle bundle) {
		final Gson gson = GsonHelper.gsonInstance();

		final FonaApplication main = FonaApplication.get(getContext());

		mTourSession = main.getFonaModel().getTourModule()
				.getTourSession(bundle.getInt(KEY_TOUR_SESSION));

		mCurrentPosition = (RoutePoint) GsonHelper.loadLocation(gson, bundle,
				KEY_CURRENT_LOCATION);

		mProfile = gson.fromJson(bundle.getString(KEY_PROFILE),
				RouteOptionsService.UserProfileType.class);
	}

}
