/*
 * Drives the start of guidance through three states. It first runs a position sub-flow; either
 * position event stores the current location and moves to the recalculation state, which shows
 * FinalizeRouteScreen. A ready route moves on to StartGuidanceScreen, whose started event resets
 * two map preferences and ends the flow with that event. A calculation failure instead shows a
 * toast chosen from the shortest-path result and cancels the flow. The args are saved to and
 * restored from a Bundle, with the session kept by its handle.
 */
package com.mirator.fona.ui.startguidance;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.ui.FonaArgFlow;
import com.mirator.fona.ui.map.MapUserPreferences;
import com.mirator.fona.ui.position.DeterminePositionArgs;
import com.mirator.fona.ui.position.DeterminePositionFlow;
import com.mirator.fona.ui.position.GpsGetLastPositionScreen;
import com.mirator.fona.ui.position.GpsGetPositionScreen;
import com.mirator.fona.ui.routecalculation.CalculateRouteScreen;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.outmsg.OutMsgRoutingFailureBase;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

public class StartGuidanceFlow extends
		FonaArgFlow<StartGuidanceArgs, Void> {

	/**
	 * Set by either position transition before mReCalculateRouteState is entered;
	 * FinalizeRouteScreen requires it not to be null.
	 */
	protected ILocation mCurrentPosition;

	private static final String KEY_TOUR_SESSION_ID = "keyTourSessionId";
	private static final String KEY_PROFILE = "keyProfile";

	private static final String KEY_DESTINATIONS = "keyDestinations";

	/**
	 * Taken from the args when the position state is entered, and replaced by the payload of
	 * RouteReadyEvent before the guidance state uses it.
	 */
	protected TourSession mSelectedTour;

	private State mDeterminePositionState = new State(this,
			"DeterminePositionState") {

		@Override
		public void onEnter() {
			// The session is copied out of the args here, so it is set before the recalculation
			// state reads it.
			mSelectedTour = StartGuidanceFlow.this.getArgs().getTourSession();
			startSubFlow(DeterminePositionFlow.factory(new DeterminePositionFlow.Config(true, true)),
					new DeterminePositionArgs(StartGuidanceFlow.this.getArgs().getProfile(), StartGuidanceFlow.this.getArgs()
							.getDestinations()));

		}
	};

	private State mReCalculateRouteState = new State(this,
			"ReCalculateRouteState") {

		@Override
		public void onEnter() {
			setScreen(new FinalizeRouteScreen(mSelectedTour, StartGuidanceFlow.this.getArgs()
					.getProfile(), mCurrentPosition));
		}
	};

	private State mStartGuidanceState = new State(this,
			"StartGuidanceState") {

		@Override
		public void onEnter() {
			setScreen(new StartGuidanceScreen(mSelectedTour));
		}
	};

	private final Context mContext;

	public StartGuidanceFlow(final IFlowHost flowHost,
			final EventBus eventBus, final int objectId) {
		super(flowHost, eventBus, objectId);
		// The host's context is kept so the failure transition can show toasts and read string
		// resources.
		mContext = flowHost.getContext();
	}

	@Override
	public State getFonaStartState() {
		return mDeterminePositionState;
	}

	@Override
	public void setUpFonaTransitions() {
		// Both position events, live and last known, lead to the same recalculation state.
		mDeterminePositionState
				.addTransition(new Transition<GpsGetPositionScreen.GpsPositionDeterminedEvent>(
						GpsGetPositionScreen.GpsPositionDeterminedEvent.class) {
					@Override
					public void onTrigger(
							final GpsGetPositionScreen.GpsPositionDeterminedEvent event) {
						mCurrentPosition = event.getPayload();
						nextState(mReCalculateRouteState);
					}
				});

		mDeterminePositionState
				.addTransition(new Transition<GpsGetLastPositionScreen.LastPositionDeterminedEvent>(
						GpsGetLastPositionScreen.LastPositionDeterminedEvent.class) {
					@Override
					public void onTrigger(
							final GpsGetLastPositionScreen.LastPositionDeterminedEvent event) {
						mCurrentPosition = event.getPayload();
						nextState(mReCalculateRouteState);
					}
				});

		mReCalculateRouteState
				.addTransition(new Transition<FinalizeRouteScreen.RouteReadyEvent>(
						FinalizeRouteScreen.RouteReadyEvent.class) {
					@Override
					public void onTrigger(
							final FinalizeRouteScreen.RouteReadyEvent event) {
						mSelectedTour = event.getPayload();
						nextState(mStartGuidanceState);
					}
				});

		mReCalculateRouteState
				.addTransition(new Transition<CalculateRouteScreen.RouteCalculationFailedEvent>(
						CalculateRouteScreen.RouteCalculationFailedEvent.class) {
					@Override
					public void onTrigger(
							final CalculateRouteScreen.RouteCalculationFailedEvent event) {

						OutMsgRoutingFailureBase.ComputeSptResult result = event.getComputeSptResult();
						int msgId;
						// The out-of-memory case is tested first, as a bitmask: a result whose
						// value has every bit of CSPTR_BITMASK_OUT_OF_MEMORY set gets that message
						// even if it would also match a later constant. The remaining cases
						// compare for equality.
						if ((result.getValue() & OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_BITMASK_OUT_OF_MEMORY.getValue()) == OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_BITMASK_OUT_OF_MEMORY.getValue()) {
							msgId = R.string.routecalc_error_calculating_msg_out_of_mem;
						}
						else if (result == OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_IDENTICAL_START_AND_DESTINATION) {
							msgId = R.string.routecalc_error_calculating_msg_identical;
						}
						else if (result == OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_V0_SEGMENT_INVALID) {
							msgId = R.string.routecalc_error_calculating_msg_invalid_v0;
						}
						else if (result == OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_Z_SEGMENT_INVALID) {
							msgId = R.string.routecalc_error_calculating_msg_invalid_z;
						}
						else if (result == OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_ROUTE_CALCULATION_FAILED) {
							msgId = R.string.routecalc_error_calculating_msg_too_sparse;
						}
						else {
							// all other results
							msgId = R.string.routecalc_error_calculating_msg_other;
						}
						Resources resources = mContext.getResources();
						String toastText = resources.getString(msgId);
						// The result's numeric value is passed as a format argument, so a
						// placeholder in the chosen string shows it.
						Toast.makeText(mContext, String.format(toastText, result.getValue()), Toast.LENGTH_LONG).show();

						// After the toast, the flow is cancelled rather than retried.
						terminate(new Flow.CanceledEvent());
					}
				});

		mStartGuidanceState.addTransition(new Transition<StartGuidanceScreen.GuidanceStartedEvent>(StartGuidanceScreen.GuidanceStartedEvent.class) {
			@Override
			public void onTrigger(final StartGuidanceScreen.GuidanceStartedEvent event) {
				// Both map preferences are turned off and saved before the flow terminates, with
				// the started event itself as its outcome.
				MapUserPreferences mapUserPreferences = MapUserPreferences.load();
				mapUserPreferences.setUserMode(false);
				mapUserPreferences.setBirdView(false);
				mapUserPreferences.save();
				terminate(event);
			}
		});

	}

	@Override
	public boolean saveArgs(final StartGuidanceArgs args, final Bundle argsBundle) {
		final Gson gson = GsonHelper.gsonInstance();
		// Only the session handle is stored, so restoreArgs can find the session again only while
		// the tour module still holds one under that handle.
		argsBundle.putInt(KEY_TOUR_SESSION_ID, args.getTourSession().getHandle());

		argsBundle
				.putString(KEY_PROFILE, gson.toJson(args.getProfile()));

		// Destinations are stored as one JSON array string and parsed back in restoreArgs as
		// ILocation[].
		argsBundle.putString(KEY_DESTINATIONS,
				gson.toJson(args.getDestinations()));
		// Always reports the args as saved.
		return true;
	}

	@Override
	public StartGuidanceArgs restoreArgs(final Context context, final Bundle argsBundle) {
		// Reads back the three keys written by saveArgs and builds a new args object from them.
		final Gson gson = GsonHelper.gsonInstance();
		final TourSession tourSession = FonaApplication.get(context).getFonaModel().getTourModule().getTourSession(argsBundle.getInt(KEY_TOUR_SESSION_ID));
		final RouteOptionsService.UserProfileType profile = gson.fromJson(
				argsBundle.getString(KEY_PROFILE),
				RouteOptionsService.UserProfileType.class);
		final ILocation[] destinations = gson.fromJson(
				argsBundle.getString(KEY_DESTINATIONS),
				ILocation[].class);

		return new StartGuidanceArgs(tourSession, profile, destinations);
	}

}
