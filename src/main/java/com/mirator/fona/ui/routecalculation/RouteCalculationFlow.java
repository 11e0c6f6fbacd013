/*
 * Drives route calculation as a state machine of screens and sub-flows: an optional
 * routing-profile choice, optional position determination, the main route calculation, up to two
 * alternative routes, and then guidance start, a bearing fallback after a failure, or
 * cancellation. setUpFonaTransitions registers the event transitions between the State fields, and
 * each state's onEnter builds a screen or starts a sub-flow. All states share mTourSessions (main
 * route at index 0, alternatives after it), mSelTourIndex, the profile type and the last failure
 * codes. Tour sessions are saved as integer handles and are deleted through the TourModule on the
 * back and cancel paths out of the calculation states.
 */
package com.mirator.fona.ui.routecalculation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.common.ui.flow.transitions.PropagateEventTransition;
import com.mirator.common.ui.flow.transitions.TerminateTransition;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tour.TourDestination;
import com.mirator.fona.model.tour.TourModule;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.ui.FonaArgFlow;
import com.mirator.fona.ui.altitudeprofile.AltitudeProfileScreen;
import com.mirator.fona.ui.circuitplanner.CircuitOptions;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.common.NegativEvent;
import com.mirator.fona.ui.common.PositivEvent;
import com.mirator.fona.ui.position.DeterminePositionArgs;
import com.mirator.fona.ui.position.DeterminePositionFlow;
import com.mirator.fona.ui.position.GpsGetLastPositionScreen;
import com.mirator.fona.ui.position.GpsGetPositionScreen;
import com.mirator.fona.ui.routeprofile.RouteProfileFlow;
import com.mirator.fona.ui.settings.RecalculateRouteScreen;
import com.mirator.fona.ui.startguidance.StartGuidanceArgs;
import com.mirator.fona.ui.startguidance.StartGuidanceFlow;
import com.mirator.fona.ui.startguidance.StartGuidanceScreen;
import com.mirator.fona.ui.tripcomputer.RouteInfoSelectionScreen;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.IMotionState;
import com.mirator.userapi.common.KindOfDestination;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.TourBearingOptions;
import com.mirator.userapi.common.TravelType;
import com.mirator.userapi.outmsg.OutMsgRoutingFailureBase;
import com.mirator.userapi.outmsg.OutMsgTourCalculateSuccess;
import com.mirator.userapi.outmsg.OutMsgTourFailureBase;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RouteCalculationFlow extends FonaArgFlow<RouteCalculationArgs, RouteCalculationFlow.Config> {
    public static class Config {

    }

    /**
     * Bundle keys used by onSaveState and onRestoreState. Each enum is stored by name(), and each
     * tour session by its integer handle.
     */
    private static final String KEY_USER_PROFILE_TYPE = "keyUserProfileType";
    private static final String KEY_CURRENT_POSITION = "keyCurrentPosition";
    private static final String KEY_TOUR_SESSIONS = "keyTourSession";
    private static final String KEY_NEXT_ALTERNATIVE = "keyNextAlternative";
    private static final String KEY_TOUR_MODULE_RESULT = "keyTourModuleResult";
    private static final String KEY_CALCULATE_FAILURE = "keyCalculateFailure";
    private static final String KEY_SELECTED_TOUR = "keySelectedTour";
    /**
     * mSelTourIndex counts up to this limit while alternatives are calculated. With the main route
     * at index 0, two successful alternatives leave three sessions in the list.
     */
    private static final int NUMBER_OF_ALTERNATIVES = 2;

    /**
     * Stays null until a start state, the profile selection or mCalculateRouteState fills it from
     * the preferences or the chosen profile.
     */
    private RouteOptionsService.UserProfileType mProfileType = null;
    /**
     * Loaded once in the constructor. It is reloaded on entering mRouteCalculatedState and after
     * the profile editor sub-flow returns, so settings changed there are picked up.
     */
    private RouteCalcPreferences mRouteCalcPreferences = null;

    /**
     * Set only by the two position-determined transitions or by restore. It stays null when the
     * position sub-flow is skipped, and in that case null is what CalculateRouteScreen receives.
     */
    private ILocation mCurrentPosition = null;
    /**
     * Index 0 holds the main route and later entries hold alternatives. Failed sessions are
     * appended too, so that the back and cancel handlers delete them along with the rest.
     */
    protected List<TourSession> mTourSessions = new ArrayList<>();
    /**
     * Has two roles: it picks the session that the recalculation, profile editing, alternative and
     * bearing states work on, and it counts the alternatives calculated so far.
     * deleteTourAlternativesAsync and mDeterminePositionState reset it to 0.
     */
    protected int mSelTourIndex = 0;
    /**
     * The route chosen on RouteCalculatedScreen that is handed to the guidance sub-flow. It can
     * differ from the session at mSelTourIndex.
     */
    private TourSession mSelectedTour;

    /**
     * Failure codes from the last failed calculation. They are read by calculateFailureId and the
     * failure states, and those states set them back to null once their screen is built.
     */
    private OutMsgTourFailureBase.TourModuleResult mTourModuleResult = null;
    private OutMsgRoutingFailureBase.ComputeSptResult mCalculateFailure = null;
    /**
     * Both values come from AltitudeProfileScreen.RouteInfoSelectedEvent and are passed unchanged
     * to RouteInfoSelectionScreen.
     */
    private Object mRouteInfoViewTag;
    private TripComputer mTripComputer;
    private FlowFactory<RouteProfileFlow, RouteProfileFlow.Config> mRouteProfileFlowFactory;

    public RouteCalculationFlow(IFlowHost flowHost, EventBus eventBus, int requestCode) {
        super(flowHost, eventBus, requestCode, false, false, false, false);
        mRouteCalcPreferences = RouteCalcPreferences.load();
    }

    @Override
    protected void onSaveState(Bundle outState, Gson gson) {
        super.onSaveState(outState, gson);
        if (mProfileType != null) {
            outState.putString(KEY_USER_PROFILE_TYPE, mProfileType.name());
        }
        if (mCurrentPosition != null) {
            // Gson serialises the location so it can survive in the Bundle as a plain string.
            String json = gson.toJson(mCurrentPosition);
            outState.putString(KEY_CURRENT_POSITION, json);
        }
        // Only the handles are saved, because the sessions live in the TourModule. onRestoreState
        // resolves each handle again through TourModule.getTourSession, keeping the list order.
        int argcContexts[] = new int[mTourSessions.size()];
        for (int i = 0; i < mTourSessions.size(); i++)
            argcContexts[i] = mTourSessions.get(i).getHandle();
        outState.putIntArray(KEY_TOUR_SESSIONS, argcContexts);

        outState.putInt(KEY_NEXT_ALTERNATIVE, mSelTourIndex);

        if (mTourModuleResult != null) {
            outState.putString(KEY_TOUR_MODULE_RESULT, mTourModuleResult.name());
        }
        if (mCalculateFailure != null) {
            outState.putString(KEY_CALCULATE_FAILURE, mCalculateFailure.name());
        }

        if (mSelectedTour != null) {
            // Skipped when nothing has been selected. onRestoreState treats a missing key as -1
            // and then leaves mSelectedTour null.
            outState.putInt(KEY_SELECTED_TOUR, mSelectedTour.getHandle());
        }
    }

    @Override
    protected void onRestoreState(Context context, Bundle inState, Gson gson) {
        super.onRestoreState(context, inState, gson);
        // Every optional entry is restored only when its key is present, which mirrors the null
        // checks in onSaveState.
        String profileTypeName = inState.getString(KEY_USER_PROFILE_TYPE);
        if (profileTypeName != null) {
            mProfileType = RouteOptionsService.UserProfileType.valueOf(profileTypeName);
        }
        String currentPositionJson = inState.getString(KEY_CURRENT_POSITION);
        if (currentPositionJson != null) {
            mCurrentPosition = gson.fromJson(currentPositionJson, ILocation.class);
        }
        FonaModel fonaModel = FonaApplication.get(getFlowHost().getContext()).getFonaModel();
        TourModule tm = fonaModel.getTourModule();

        // onSaveState always writes this array, even when it is empty, so a Bundle saved by this
        // flow returns a non-null array here. Restored sessions are appended after any already in
        // the list.
        int[] argContextsHandles = inState.getIntArray(KEY_TOUR_SESSIONS);
        for (int handle : argContextsHandles) {
            mTourSessions.add(tm.getTourSession(handle));
        }
        mSelTourIndex = inState.getInt(KEY_NEXT_ALTERNATIVE);
        String resultStr = inState.getString(KEY_TOUR_MODULE_RESULT);
        if (resultStr != null) {
            mTourModuleResult = OutMsgTourFailureBase.TourModuleResult.valueOf(resultStr);
        }
        String failStr = inState.getString(KEY_CALCULATE_FAILURE);
        if (failStr != null) {
            mCalculateFailure = OutMsgRoutingFailureBase.ComputeSptResult.valueOf(failStr);
        }
        int selectedTour = inState.getInt(KEY_SELECTED_TOUR, -1);
        if (selectedTour != -1) {
            mSelectedTour = tm.getTourSession(selectedTour);
        }
    }

    /**
     * Maps mCalculateFailure to a message string id, falling back to the generic message when no
     * code is set or the code is not matched. The out-of-memory bitmask is tested before the exact
     * comparisons, so any code with all of those bits set gets the out-of-memory message, whatever
     * its other bits are.
     */
    private int calculateFailureId() {
        int messageId = R.string.routecalc_error_calculating_msg_other;
        if (mCalculateFailure == null) {
            return messageId;
        }
        // This is a mask test rather than an equality test: (value & mask) == mask holds only when
        // every bit of the mask is present in the failure value.
        if ((mCalculateFailure.getValue() & OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_BITMASK_OUT_OF_MEMORY.getValue()) == OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_BITMASK_OUT_OF_MEMORY.getValue()) {
            messageId = R.string.routecalc_error_calculating_msg_out_of_mem;
        } else if (mCalculateFailure == OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_IDENTICAL_START_AND_DESTINATION) {
            messageId = R.string.routecalc_error_calculating_msg_identical;
        } else if (mCalculateFailure == OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_V0_SEGMENT_INVALID) {
            messageId = R.string.routecalc_error_calculating_msg_invalid_v0;
        } else if (mCalculateFailure == OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_Z_SEGMENT_INVALID) {
            messageId = R.string.routecalc_error_calculating_msg_invalid_z;
        } else if (mCalculateFailure == OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_ROUTE_CALCULATION_FAILED) {
            messageId = R.string.routecalc_error_calculating_msg_too_sparse;
        } else if (mCalculateFailure == OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_ROUTE_CALCULATION_A_TO_A_FAILED) {
            // For a failed A-to-A (loop) route, the message depends on how the loop was requested.
            // A required length gives the length message, and any other route kind or missing loop
            // options gives the duration message.
            CircuitOptions circuitOptions = getArgs().getLoopOptions();
            RouteCalcOptions.SpecialRouteKind rK = circuitOptions == null ? null : circuitOptions.getRouteKind();
            if (rK == RouteCalcOptions.SpecialRouteKind.A_TO_A_REQUIRED_LENGTH) {
                messageId = R.string.routecalc_error_calculating_msg_loop_length;
            } else {
                messageId = R.string.routecalc_error_calculating_msg_loop_duration;
            }
        }
        return messageId;
    }

    @Override
    public State getFonaStartState() {
        // When the preferences ask for a profile, the flow starts with the selection screen.
        // Otherwise the stored profile is used and the flow goes straight to position
        // determination or calculation, as the args request.
        if (mRouteCalcPreferences.isAskRouteProfile()) {
            return mSelectRoutingProfileState;
        } else {
            mProfileType = RouteCalcPreferences.load().getActualProfileType();
            return getArgs().getDeterminePosition() ? mDeterminePositionState : mCalculateRouteState;
        }
    }

    @Override
    public void setUpFonaTransitions() {
        mSelectRoutingProfileState
                .addTransition(new Transition<SelectRoutingProfileScreen.ProfileSelectedEvent>(SelectRoutingProfileScreen.ProfileSelectedEvent.class) {

                    @Override
                    public void onTrigger(SelectRoutingProfileScreen.ProfileSelectedEvent event) {
                        // Both the selection from the screen and the reload from the preferences
                        // are assigned, and the value from the preferences is the one that stays.
                        mProfileType = event.getNewUserProfileType();
                        mProfileType = RouteCalcPreferences.load().getActualProfileType();
                        nextState(getArgs().getDeterminePosition() ? mDeterminePositionState : mCalculateRouteState);
                    }
                });
        mDeterminePositionState
                .addTransition(new Transition<GpsGetLastPositionScreen.LastPositionDeterminedEvent>(GpsGetLastPositionScreen.LastPositionDeterminedEvent.class) {
                    @Override
                    public void onTrigger(GpsGetLastPositionScreen.LastPositionDeterminedEvent event) {
                        mCurrentPosition = event.getPayload();
                        nextState(mCalculateRouteState);
                    }
                })
                .addTransition(new Transition<GpsGetPositionScreen.GpsPositionDeterminedEvent>(GpsGetPositionScreen.GpsPositionDeterminedEvent.class) {
                    @Override
                    public void onTrigger(GpsGetPositionScreen.GpsPositionDeterminedEvent event) {
                        mCurrentPosition = event.getPayload();
                        nextState(mCalculateRouteState);
                    }
                });
        mCalculateRouteState.addTransition(new Transition<CalculateRouteScreen.RouteCalculatedEvent>(CalculateRouteScreen.RouteCalculatedEvent.class) {
            @Override
            public void onTrigger(CalculateRouteScreen.RouteCalculatedEvent event) {
                // A new main route replaces everything in the list, so the single calculated
                // session ends up at index 0.
                mTourSessions.clear();
                mTourSessions.add(event.getPayload0());
                nextState(mRouteCalculatedState);
            }
        }).addTransition(new Transition<CalculateRouteScreen.RouteCalculationFailedEvent>(CalculateRouteScreen.RouteCalculationFailedEvent.class) {
            @Override
            public void onTrigger(CalculateRouteScreen.RouteCalculationFailedEvent event) {
                mTourModuleResult = event.getTourModuleResult();
                mCalculateFailure = event.getComputeSptResult();
                // The failed session is kept in the list so that the negative and back handlers of
                // mCalculationFailedState delete it. The bearing fallback also reads the session
                // at mSelTourIndex.
                mTourSessions.add(event.getTourSession());
                nextState(mCalculationFailedState);
            }
        }).addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {
            @Override
            public void onTrigger(BackPressedEvent event) {
                // Leaving before any route is shown deletes every session this flow holds, then
                // ends the flow as cancelled.
                FonaModel fonaModel = FonaApplication.get(getContext()).getFonaModel();
                TourModule tourModule = fonaModel.getTourModule();
                for (TourSession s : mTourSessions) {
                    tourModule.deleteTourSession(s);
                }
                terminate(new CanceledEvent());
            }
        }).addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {
            // Handles a cancel from the calculation screen the same way as back: all sessions are
            // deleted before the flow terminates.
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                FonaModel fonaModel = FonaApplication.get(getContext()).getFonaModel();
                TourModule tourModule = fonaModel.getTourModule();
                for (TourSession s : mTourSessions) {
                    tourModule.deleteTourSession(s);
                }
                terminate(new Flow.CanceledEvent());
            }
        }).addTransition(new Transition<RecalculateRouteScreen.ReCalcDone>(RecalculateRouteScreen.ReCalcDone.class) {

            @Override
            public void onTrigger(RecalculateRouteScreen.ReCalcDone event) {
                // Both outcomes of recalculating an existing route lead back to the result screen.
                // Nothing in the session list changes here.
                nextState(mRouteCalculatedState);
            }
        }).addTransition(new Transition<RecalculateRouteScreen.ReCalcNotRequired>(RecalculateRouteScreen.ReCalcNotRequired.class) {

            @Override
            public void onTrigger(RecalculateRouteScreen.ReCalcNotRequired event) {
                nextState(mRouteCalculatedState);
            }
        });
        mRouteCalculatedState.addTransition(new Transition<RouteCalculatedScreen.StartGuidanceEvent>(RouteCalculatedScreen.StartGuidanceEvent.class) {
            @Override
            public void onTrigger(RouteCalculatedScreen.StartGuidanceEvent event) {
                // Keeps the route the user picked, which mStartGuidanceState reads when it starts
                // guidance.
                mSelectedTour = event.getPayload();
                nextState(mStartGuidanceState);
            }
        }).addTransition(new Transition<AltitudeProfileScreen.RouteInfoSelectedEvent>(AltitudeProfileScreen.RouteInfoSelectedEvent.class) {
            @Override
            public void onTrigger(AltitudeProfileScreen.RouteInfoSelectedEvent event) {
                mRouteInfoViewTag = event.getPayload0();
                mTripComputer = event.getPayload1();
                nextState(mRouteInfoSelectionState);
            }
        }).addTransition(new Transition<RouteCalculatedScreen.CalculateAlternativeEvent>(RouteCalculatedScreen.CalculateAlternativeEvent.class) {
            @Override
            public void onTrigger(RouteCalculatedScreen.CalculateAlternativeEvent event) {
                // The screen hands over the list to calculate alternatives for, and it replaces
                // the current list. mCalculateAlternativeState then reads the entry at
                // mSelTourIndex.
                mTourSessions = event.getPayload();
                nextState(mCalculateAlternativeState);
            }
        }).addTransition(new NoopTransition<CalculateAlternativeRouteScreen.AlternativeRouteCalculatedEvent>(CalculateAlternativeRouteScreen.AlternativeRouteCalculatedEvent.class, mRouteCalculatedState))
                .addTransition(new NoopTransition<CalculateAlternativeRouteScreen.AlternativeRouteCalculationFailedEvent>(CalculateAlternativeRouteScreen.AlternativeRouteCalculationFailedEvent.class, mRouteCalculatedState))
                .addTransition(new NoopTransition<RouteCalculatedScreen.ChangeNavigationProfileEvent>(RouteCalculatedScreen.ChangeNavigationProfileEvent.class, mChangeRoutingProfileState))
                .addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {

                    @Override
                    public void onTrigger(BackPressedEvent event) {
                        // Backing out of the result screen deletes every route, alternatives
                        // included, and cancels the whole flow.
                        FonaModel fonaModel = FonaApplication.get(getContext()).getFonaModel();
                        TourModule tourModule = fonaModel.getTourModule();
                        for (TourSession t : mTourSessions) {
                            tourModule.deleteTourSession(t);
                        }
                        terminate(new CanceledEvent());
                    }
                })
                .addTransition(new Transition<RouteCalculatedScreen.EditNavigationProfileEvent>(RouteCalculatedScreen.EditNavigationProfileEvent.class) {

                    @Override
                    public void onTrigger(RouteCalculatedScreen.EditNavigationProfileEvent event) {
                        // Opens the route profile editor sub-flow for the session at
                        // mSelTourIndex.
                        nextState(mEditRoutingProfileState);
                    }
                }).addTransition(new Transition<CalculateRouteScreen.RouteCalculationFailedEvent>(CalculateRouteScreen.RouteCalculationFailedEvent.class) {
            @Override
            public void onTrigger(CalculateRouteScreen.RouteCalculationFailedEvent event) {
                mTourModuleResult = event.getTourModuleResult();
                mCalculateFailure = event.getComputeSptResult();
                mTourSessions.add(event.getTourSession());
                nextState(mCalculationFailedState);
            }
        });

        mCalculateAlternativeState.addTransition(new Transition<CalculateAlternativeRouteScreen.AlternativeRouteCalculatedEvent>(CalculateAlternativeRouteScreen.AlternativeRouteCalculatedEvent.class) {
            @Override
            public void onTrigger(CalculateAlternativeRouteScreen.AlternativeRouteCalculatedEvent event) {
                // Log line showing the list size and index before the new alternative is stored.
                Timber.d("mCalculateAlternativeState(AlternativeRouteCalculatedEvent) #session: "
                        + mTourSessions.size() + " next: " + mSelTourIndex);
                mTourSessions.add(event.getPayload());
                // Example: starting with one session and index 0, the first success gives two
                // sessions and index 1, and since 1 < 2 the state is entered again. The second
                // success gives three sessions and index 2, which leads to mRouteCalculatedState.
                mSelTourIndex++;

                nextState(mSelTourIndex < NUMBER_OF_ALTERNATIVES ? mCalculateAlternativeState : mRouteCalculatedState);
            }
        }).addTransition(new Transition<CalculateAlternativeRouteScreen.AlternativeRouteCalculationFailedEvent>(CalculateAlternativeRouteScreen.AlternativeRouteCalculationFailedEvent.class) {
            @Override
            public void onTrigger(CalculateAlternativeRouteScreen.AlternativeRouteCalculationFailedEvent event) {
                Timber.d("mCalculateAlternativeState(AlternativeRouteCalculationFailedEvent) #session: "
                        + mTourSessions.size() + " next: " + mSelTourIndex);
                mTourModuleResult = event.getTourModuleResult();
                mCalculateFailure = event.getComputeSptResult();
                // The failed alternative is appended, so deleteTourAlternativesAsync includes it
                // when the user leaves the failure screen.
                mTourSessions.add(event.getTourSession());

                nextState(mCalculateAlternativeFailedState);
            }
        }).addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class) {

            @Override
            public void onTrigger(CanceledEvent event) {
                // Cancelling during the alternative search keeps only the main route and returns
                // to the result screen instead of ending the flow.
                deleteTourAlternativesAsync();

                nextState(mRouteCalculatedState);
            }
        }).addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {
            @Override
            public void onTrigger(BackPressedEvent event) {

                deleteTourAlternativesAsync();

                nextState(mRouteCalculatedState);
            }
        });
        mEditRoutingProfileState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {
            @Override
            public void onTrigger(BackPressedEvent event) {
                // The profile editor may have changed the stored settings, so they are reloaded
                // first. mCalculateRouteState then recalculates the existing route, because its
                // distance is already positive.
                mRouteCalcPreferences = RouteCalcPreferences.load();
                mProfileType = mRouteCalcPreferences.getActualProfileType();
                nextState(mCalculateRouteState);
            }
        }).addTransition(new NoopTransition<CanceledEvent>(CanceledEvent.class, mRouteCalculatedState));
        mChangeRoutingProfileState
                .addTransition(new Transition<SelectRoutingProfileScreen.ProfileSelectedEvent>(SelectRoutingProfileScreen.ProfileSelectedEvent.class) {
                    @Override
                    public void onTrigger(SelectRoutingProfileScreen.ProfileSelectedEvent event) {
                        // The same logic as the first profile selection, used when the user
                        // changes the profile from the result screen. The new route is calculated
                        // from scratch only if no calculated session remains at mSelTourIndex.
                        mProfileType = event.getNewUserProfileType();
                        mProfileType = RouteCalcPreferences.load().getActualProfileType();
                        nextState(getArgs().getDeterminePosition() ? mDeterminePositionState : mCalculateRouteState);
                    }
                })
                .addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mRouteCalculatedState))
                .addTransition(new NoopTransition<CanceledEvent>(CanceledEvent.class, mRouteCalculatedState));

        mRouteInfoSelectionState.addTransition(new NoopTransition<BackPressedEvent>(BackPressedEvent.class, mRouteCalculatedState))
                .addTransition(new NoopTransition<RouteInfoSelectionScreen.RouteInfoConfigSelectedEvent>(RouteInfoSelectionScreen.RouteInfoConfigSelectedEvent.class, mRouteCalculatedState));

        mCalculationFailedState
                .addTransition(new NoopTransition<PositivEvent>(PositivEvent.class, mTourBearingState))
                .addTransition(new Transition<NegativEvent>(NegativEvent.class) {
                    @Override
                    public void onTrigger(NegativEvent event) {
                        // Declining the fallback deletes every session, including the failed one,
                        // and cancels the flow.
                        FonaModel fonaModel = FonaApplication.get(getContext()).getFonaModel();
                        TourModule tourModule = fonaModel.getTourModule();
                        for (TourSession t : mTourSessions) {
                            tourModule.deleteTourSession(t);
                        }
                        terminate(new Flow.CanceledEvent());
                    }
                })
                .addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {
                    @Override
                    public void onTrigger(BackPressedEvent event) {
                        FonaModel fonaModel = FonaApplication.get(getContext()).getFonaModel();
                        TourModule tourModule = fonaModel.getTourModule();
                        for (TourSession t : mTourSessions) {
                            tourModule.deleteTourSession(t);
                        }
                        terminate(new Flow.CanceledEvent());
                    }
                });

        // Once guidance has started or been cancelled in the sub-flow, the event is passed on to
        // this flow's parent.
        mStartGuidanceState.addTransition(new PropagateEventTransition<StartGuidanceScreen.GuidanceStartedEvent>(StartGuidanceScreen.GuidanceStartedEvent.class))
                .addTransition(new PropagateEventTransition<Flow.CanceledEvent>(Flow.CanceledEvent.class));

        // Every way out of the alternative failure screen keeps only the main route and shows the
        // result screen again.
        mCalculateAlternativeFailedState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class) {
            @Override
            public void onTrigger(BackPressedEvent event) {
                deleteTourAlternativesAsync();

                nextState(mRouteCalculatedState);
            }
        }).addTransition(new Transition<CanceledEvent>(CanceledEvent.class) {
            @Override
            public void onTrigger(CanceledEvent event) {
                deleteTourAlternativesAsync();

                nextState(mRouteCalculatedState);
            }
        }).addTransition(new Transition<NegativEvent>(NegativEvent.class) {
            @Override
            public void onTrigger(NegativEvent event) {
                deleteTourAlternativesAsync();

                nextState(mRouteCalculatedState);
            }
        });
    }

    /*
     * ROUTING PROFILE TYPE SELECTION SUB FLOW
     */
    State mSelectRoutingProfileState = new State(this, "SelectRoutingProfileState") {
        @Override
        public void onEnter() {
            // Loop args are recognised by non-null loop options, and the selection screen is told
            // whether the route is a circuit.
            boolean isCircuit = getArgs().getLoopOptions() != null;
            setScreen(new SelectRoutingProfileScreen(isCircuit));
        }
    };
    State mChangeRoutingProfileState = new State(this, "ChangeRoutingProfileState") {
        @Override
        public void onEnter() {
            boolean isCircuit = getArgs().getLoopOptions() != null;
            setScreen(new SelectRoutingProfileScreen(isCircuit));
        }
    };
    private State mEditRoutingProfileState = new State(this, "EditRoutingProfileState") {
        @Override
        public void onEnter() {
            boolean isCircuit = getArgs().getLoopOptions() != null;
            // The sub-flow gets the handle of the session at mSelTourIndex, so the list must hold
            // an entry at that index when this state is entered.
            mRouteProfileFlowFactory = new FlowFactory<>(RouteProfileFlow.class,
                    new RouteProfileFlow.Config(isCircuit, mTourSessions.get(mSelTourIndex).getHandle()));
            startSubFlow(mRouteProfileFlowFactory);
        }
    };

    /*
     * POSITION DETERMINATION SUB FLOW
     */
    State mDeterminePositionState = new State(this, "DeterminePositionState") {
        @Override
        public void onEnter() {
            // Resets the index so that the calculation which follows works on index 0.
            mSelTourIndex = 0;
            startSubFlow(DeterminePositionFlow.factory(new DeterminePositionFlow.Config(true, false)),
                    new DeterminePositionArgs(mProfileType, getArgs().getDestinations()));
        }
    };

    /*
     * ROUTE CALCULATION SUB FLOW
     */
    State mCalculateRouteState = new State(this, "CalculateRouteState") {
        @Override
        public void onEnter() {
            RouteCalculationArgs args = getArgs();
            if (mProfileType == null) {
                mProfileType = mRouteCalcPreferences.getActualProfileType();
            }
            //if circuit/loop / round trip
            boolean isCircuit = args.getLoopOptions() != null;
            // Circuits cannot use the Bearing profile, so TouringBike is used for them instead.
            if (isCircuit && mProfileType == RouteOptionsService.UserProfileType.Bearing) {
                mProfileType = RouteOptionsService.UserProfileType.TouringBike;
            }
            // an already calculated route is recalculated instead of calculating a new one
            if (mTourSessions != null && mTourSessions.size() > mSelTourIndex && mTourSessions.get(mSelTourIndex).getDistance() > 0) {
                if (mTourSessions.size() > 1) {
                    deleteTourAlternativesAsync();
                }
                setScreen(new RecalculateCalculatedRouteScreen(mTourSessions.get(mSelTourIndex),
                        args.getLoopOptions()));
            } else {
                // First calculation: it uses the position from the sub-flow (null if none was
                // determined), the destinations, the profile, the loop options and the calculation
                // context from the args.
                setScreen(new CalculateRouteScreen(mCurrentPosition, args.getDestinations(),
                        mProfileType, args.getLoopOptions(), args.getCalcContext()));
            }
        }
    };
    /*
     * ALTERNATIVE ROUTES CALCULATION SUB FLOW
     */
    State mCalculateAlternativeState = new State(this, "CalculateAlternativeState") {
        @Override
        public void onEnter() {
            Timber.d("CalculateAlternativeState nextAlternative:" + mSelTourIndex);
            // Requests an alternative to the session at mSelTourIndex. The first pass uses the
            // main route, and the second uses the alternative just added at index 1.
            setScreen(new CalculateAlternativeRouteScreen(mTourSessions.get(mSelTourIndex), getArgs().getDestinations(), mProfileType));
        }
    };

    /**
     * Runs on the main looper with a snapshot of the list. It deletes the session at index 2, then
     * the alternatives of index 1 and index 1 itself, and finally only the alternatives attached
     * to index 0, so the main route survives. Missing indexes 1 and 2 are skipped through the
     * caught IndexOutOfBoundsException, but index 0 must exist.
     */
    private void deleteTourAlternatives(final List<TourSession> tourSessions) {
        TourModule tourModule = FonaApplication.get(getContext()).getFonaModel().getTourModule();
        try {
            if (tourSessions.get(2) != null) {
                tourModule.deleteTourSession(tourSessions.get(2));
            }
        } catch (IndexOutOfBoundsException ignored) {
        }
        try {
            if (tourSessions.get(1) != null) {
                tourModule.deleteAlternativesToTourSession(tourSessions.get(1));
                tourModule.deleteTourSession(tourSessions.get(1));
            }
        } catch (IndexOutOfBoundsException ignored) {
        }
        tourModule.deleteAlternativesToTourSession(tourSessions.get(0));
        Timber.d("RouteCalculationFlow.deleteTourAlternatives() done!");
    }

    // drops the alternatives from the list now and deletes them later on the main looper
    private void deleteTourAlternativesAsync() {
        final List<TourSession> tourSessions = new ArrayList<>();
        // The shared list is trimmed at once so that the next state sees only the main route. The
        // snapshot keeps the removed sessions for the deletion that is posted afterwards. Example:
        // three sessions leave one, and two sessions also leave one.
        synchronized (this) {
            tourSessions.addAll(mTourSessions);
            if (mTourSessions.size() == 3) {
                mTourSessions.remove(2);
            }
            if (mTourSessions.size() == 2) {
                mTourSessions.remove(1);
            }
            mSelTourIndex = 0;
        }

        // Native deletion is deferred with a post to the main looper, and this method returns
        // before it runs.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                deleteTourAlternatives(tourSessions);
            }
        });
    }

    private State mRouteCalculatedState = new State(this, "RouteCalculatedState") {
        @Override
        public void onEnter() {
            // If a screen is already set, it is treated as a RouteCalculatedScreen and
            // re-initialised with the current list, instead of a new screen being created. The
            // profile is reloaded from preferences every time this state is entered.
            RouteCalculatedScreen scr = (RouteCalculatedScreen) getScreen();
            mRouteCalcPreferences = RouteCalcPreferences.load();
            mProfileType = mRouteCalcPreferences.getActualProfileType();
            if (scr == null) {
                scr = new RouteCalculatedScreen(mTourSessions, getArgs().getDestinations(), mProfileType,
                        getArgs().getShowAlternatives());
            } else {
                scr.init(mTourSessions, getArgs().getDestinations(), mProfileType,
                        getArgs().getShowAlternatives());
            }
            setScreen(scr);
        }
    };

    private State mRouteInfoSelectionState = new State(this, "RouteInfoSelectionState") {
        @Override
        public void onEnter() {
            // The boolean flags are passed to RouteInfoSelectionScreen unchanged.
            setScreen(new RouteInfoSelectionScreen(mRouteInfoViewTag, true, false, false, mTripComputer));
        }
    };

    private State mStartGuidanceState = new State(this, "StartGuidanceState") {
        // Each of the guidance states has its own factory, and neither factory uses a
        // configuration.
        ArgFlowFactory<StartGuidanceFlow, Void, StartGuidanceArgs> mStartGuidanceFlowFactory = new ArgFlowFactory<>(StartGuidanceFlow.class, null);

        @Override
        public void onEnter() {
            StartGuidanceArgs flowArgs = new StartGuidanceArgs(mSelectedTour, mProfileType, getArgs().getDestinations());
            startSubFlow(mStartGuidanceFlowFactory, flowArgs);
        }
    };

    private State mTourBearingState = new State(this, "TourBearingState") {
        ArgFlowFactory<StartGuidanceFlow, Void, StartGuidanceArgs> mStartGuidanceFlowFactory = new ArgFlowFactory<>(StartGuidanceFlow.class, null);

        @Override
        public void onEnter() {
            //create bearing tour
            TourSession distTourSession = mTourSessions.get(mSelTourIndex);

            // switch all destinations to consider to bearing
            List<Integer> destHandles = distTourSession.getDestinationHandles();
            FonaModel fonaModel = FonaApplication.get(getContext()).getFonaModel();
            RouteOptionsService routeService = fonaModel.getRouteOptionsService();
            for (int i = 0; i < destHandles.size(); i++) {
                TourDestination dest = distTourSession.getDestination(destHandles.get(i));
                // Destinations not marked to consider are skipped unless their handle is -1.
                if (!dest.isToConsider() && dest.getHandle() != -1) {
                    continue;
                }

                TourBearingOptions bearingOptions = dest.getTourBearingOptions();
                // When a destination has no bearing options or its travel type lacks the BEARING
                // bit, the SILENT kind is used. Otherwise the options are fetched again for the
                // kind it already had.
                if (bearingOptions == null || (dest.getTravelType().getValue() & TravelType.BEARING.getValue()) == 0) {
                    bearingOptions = routeService.getTourBearingOptions(KindOfDestination.SILENT);
                } else {
                    bearingOptions = routeService.getTourBearingOptions(bearingOptions.getKindOfDestination());
                }

                dest.setTravelType(TravelType.BEARING);
                dest.setTourBearingOptions(bearingOptions);
                distTourSession.updateDestination(dest);
            }

            IMotionState lastKnownMotionState = fonaModel.getMotionStateProvider().getLastMotionState();
            // Calculation starts from the last known motion-state position. If that position has
            // no GeoPos, a default GeoPos is used.
            GeoPos startPos = lastKnownMotionState.getPosition().getGeoPos() != null ?
                    lastKnownMotionState.getPosition().getGeoPos() : new GeoPos();
            int startHandle = distTourSession.getLastDestinationToConsiderHandle();
            OutMsgTourCalculateSuccess result = null;
            // If calculateTour throws, or the elevation profile cannot be built, the session is
            // deleted and onEnter returns without starting guidance.
            try {
                result = distTourSession.calculateTour(startPos, startHandle, null);
            } catch (UserApiError ignored) {
                Timber.e("error recalculating bearing in calculateTour!");
                fonaModel.getTourModule().deleteTourSession(distTourSession);
                return;
            }
            if (result != null) {
                try {
                    distTourSession.createElevationProfile(startHandle);
                } catch (Exception ex) {
                    Timber.e("failed to create an elevation profile: " + ex.getMessage());
                    fonaModel.getTourModule().deleteTourSession(distTourSession);
                    return;
                }

                // Guidance is started with the Bearing profile, not the stored profile type.
                StartGuidanceArgs flowArgs = new StartGuidanceArgs(distTourSession, RouteOptionsService.UserProfileType.Bearing, getArgs().getDestinations());
                startSubFlow(mStartGuidanceFlowFactory, flowArgs);
            } else {
                fonaModel.getTourModule().deleteTourSession(distTourSession);
                Timber.e("error recalculating bearing!");
            }
        }
    };

    /*
     * CALCULATION FAILED SUB FLOW
     */
    private State mCalculationFailedState = new State(this, "CalculationFailedState") {
        @Override
        public void onEnter() {
            int failureMsgId = calculateFailureId();
            boolean isCircuit = getArgs().getLoopOptions() != null;
            // The positive (bearing) option is offered only for non-circuit routes whose failure
            // is neither identical start and destination nor a failed A-to-A route.
            boolean showPositive = !isCircuit && mCalculateFailure != OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_IDENTICAL_START_AND_DESTINATION
                    && mCalculateFailure != OutMsgRoutingFailureBase.ComputeSptResult.CSPTR_ROUTE_CALCULATION_A_TO_A_FAILED;
            int otherTitleId = R.string.routecalc_error_calculating_title_other;
            try {
                setScreen(new ErrorMessageScreen(
                        stringFromResources(isCircuit ? R.string.routecalc_error_calculating_title_loop : otherTitleId),
                        String.format(stringFromResources(failureMsgId),
                                mCalculateFailure == null ? "" : mCalculateFailure.getValue()),
                        showPositive ? stringFromResources(R.string.routecalc_error_calculating_positiv_label) : null,
                        stringFromResources(R.string.routecalc_error_calculating_negativ_label)));
            } catch (Exception e) {
                // If building the message throws, for example because formatting fails, the screen
                // is shown with the same title and buttons but an empty message.
                setScreen(new ErrorMessageScreen(
                        stringFromResources(isCircuit ? R.string.routecalc_error_calculating_title_loop : otherTitleId),
                        "",
                        showPositive ? stringFromResources(R.string.routecalc_error_calculating_positiv_label) : null,
                        stringFromResources(R.string.routecalc_error_calculating_negativ_label)));
            }
            // Both codes are cleared after the screen is built, so a later failure screen never
            // shows stale values.
            mTourModuleResult = null;
            mCalculateFailure = null;
        }
    };

    /*
     * ALTERNATIVE CALCULATION FAILED SUB FLOW
     */
    private State mCalculateAlternativeFailedState = new State(this, "CalculateAlternativeFailedState") {
        @Override
        public void onEnter() {
            int failureMsgId = calculateFailureId();
            boolean isCircuit = getArgs().getLoopOptions() != null;
            // There is no positive button here, so this screen can only be left with the negative
            // button, back or cancel.
            setScreen(new ErrorMessageScreen(
                    stringFromResources(isCircuit ? R.string.routecalc_error_calculating_title_loop : R.string.routecalc_error_calculating_title_other),
                    String.format(stringFromResources(failureMsgId),
                            mCalculateFailure == null ? "" : mCalculateFailure.getValue()),
                    null,
                    stringFromResources(R.string.routecalc_error_calculating_negativ_label)));
            mTourModuleResult = null;
            mCalculateFailure = null;
        }
    };

    private String stringFromResources(int resource) {
        return getFlowHost().getContext().getResources().getString(resource);
    }

    @Override
    public BaseScreen<?> getAfterSettingsDoneScreen() {
        if (mTourSessions.size() > 1) {
            deleteTourAlternativesAsync();
        }

        RouteCalculationArgs args = getArgs();
        return new RecalculateCalculatedRouteScreen(mTourSessions.get(0), args.getLoopOptions());
    }
}
