/*
 * Drives the settings area as a state machine. A hub state shows a SettingsScreen, and each event
 * raised from that screen moves to a child state that either starts a sub-flow from a prebuilt
 * FlowFactory or shows a screen directly. Field initializers create every factory and state, and
 * several states carry their own completed and canceled transitions; setUpFonaTransitions wires
 * the hub's outgoing events and most children's ways back. Pressing back on the hub terminates the
 * whole flow with a MainActivity.BackFromSettingsEvent.
 */
package com.mirator.fona.ui.settings;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.NoopTransition;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.locationentry.coordinate.positionformat.SelectPositionFormatFlow;
import com.mirator.fona.ui.locationentry.home.HomeFlow;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.routecalculation.SelectRoutingProfileScreen;
import com.mirator.fona.ui.routeprofile.RouteProfileFlow;
import com.mirator.fona.ui.settings.bluetooth.SettingsBluetoothFlow;
import com.mirator.fona.ui.settings.heartratezone.HeartRateZoneFlow;
import com.mirator.fona.ui.settings.heartratezone.HeartRateZoneScreen;
import com.mirator.fona.ui.settings.info.InfoAboutFlow;
import com.mirator.fona.ui.settings.poilayer.SettingsPoiLayerFlow;
import com.mirator.fona.ui.settings.rating.RatingFlow;
import com.mirator.fona.ui.settings.sleepbehavior.SleepBehaviorFlow;
import com.mirator.fona.ui.settings.tour.TourFlow;
import com.mirator.fona.ui.settings.userprofile.UserProfileFlow;
import com.mirator.fona.ui.settings.userprofile.UserProfileScreen;
import com.mirator.fona.ui.settings.voiceguidance.VoiceGuidanceSettingsFlow;
import com.mirator.fona.ui.settings.weather.WeatherSettingsFlow;

import de.greenrobot.event.EventBus;

/**
 * A FonaFlow with a Void result. Of its fields, only mRouteProfileFlowFactory is reassigned after
 * construction; the other factories and states keep their initial instances.
 */
public class SettingsFlow extends FonaFlow<Void>
{
    /**
     * This is the default config, used whenever RouteOptionsState finds no active tour; with an
     * active tour it replaces this factory.
     */
    private FlowFactory<RouteProfileFlow, RouteProfileFlow.Config> mRouteProfileFlowFactory =
            new FlowFactory<>(RouteProfileFlow.class, new RouteProfileFlow.Config(false, -1));

    /**
     * The factories below are built once with fixed configs and reused on every entry to their
     * state; those typed with a Void config pass null.
     */
    private FlowFactory<HomeFlow, HomeFlow.Config> mHomeFlowFactory =
            new FlowFactory<>(HomeFlow.class, new HomeFlow.Config(true));

    private FlowFactory<SelectPositionFormatFlow, Void> mSelectPositionFormatFlowFactory =
            new FlowFactory<>(SelectPositionFormatFlow.class, null);
    
    private FlowFactory<InfoAboutFlow, InfoAboutFlow.Config> mInfoAboutFlowFactory =
            new FlowFactory<>(InfoAboutFlow.class, new InfoAboutFlow.Config());
    
    private FlowFactory<RatingFlow, RatingFlow.Config> mRatingFlowFactory =
            new FlowFactory<>(RatingFlow.class, new RatingFlow.Config(false));
    
    private FlowFactory<TourFlow, Void> mTourFlowFactory =
            new FlowFactory<>(TourFlow.class, null);

    private FlowFactory<SleepBehaviorFlow, Void> mSleepBehaviorFlowFactory =
            new FlowFactory<>(SleepBehaviorFlow.class, null);

    private FlowFactory<VoiceGuidanceSettingsFlow, Void> mVoiceGuidanceSettingsFlowFactory =
            new FlowFactory<>(VoiceGuidanceSettingsFlow.class, null);
  
    private FlowFactory<SettingsPoiLayerFlow, SettingsPoiLayerFlow.Config> mPoiLayersFactory =
            new FlowFactory<>(SettingsPoiLayerFlow.class, new SettingsPoiLayerFlow.Config());

    private FlowFactory<UserProfileFlow, Void> mUserProfilFlowFactory =
            new FlowFactory<>(UserProfileFlow.class, null);

    private FlowFactory<SettingsBluetoothFlow, SettingsBluetoothFlow.Config> mBluetoothFactory =
            new FlowFactory<>(SettingsBluetoothFlow.class, new SettingsBluetoothFlow.Config());

    private FlowFactory<WeatherSettingsFlow, Void> mWeatherFactory =
            new FlowFactory<>(WeatherSettingsFlow.class, null);
    private FlowFactory<HeartRateZoneFlow, Void> mHeartRateZoneFlowFactory =
            new FlowFactory<>(HeartRateZoneFlow.class, null);
    
    /**
     * The hub state, returned by getFonaStartState. Every transition added in setUpFonaTransitions
     * for a SettingsScreen event hangs off this state.
     */
    private State mSettingsState =
            new State(this, "SettingsState")
            {
                @Override
                public void onEnter()
                {
                    // Whatever getScreen() returns is reused, and a new SettingsScreen is built
                    // only when it is null. That value must be null or a SettingsScreen here, or
                    // the cast throws ClassCastException.
                    setScreen(getScreen() == null ? new SettingsScreen() : (SettingsScreen)getScreen());
                }
            };

    /**
     * Reached from the hub only when the "ChangeProfileSettings" feature is available; otherwise
     * the hub goes to mSelectProfileState.
     */
    private State mRouteOptionsState =
            new State(this, "RouteOptionsState")
            {
                @Override
                public void onEnter()
                {
                    // The active tour is looked up on each entry, so the config follows the tour
                    // at the moment route options is opened, not at flow creation.
                    TourSession tour = FonaApplication.get(getContext())
                            .getFonaModel().getTourModule().getActiveTour();
                    // Example: an active tour whose isLoop() is true and whose getHandle() returns
                    // 7 yields Config(true, 7); with no active tour the else branch yields
                    // Config(false, -1).
                    if (tour != null)
                    {
                        // A later entry with no active tour goes back to the default config.
                        mRouteProfileFlowFactory = new FlowFactory<>(RouteProfileFlow.class,
                                new RouteProfileFlow.Config(tour.isLoop(), tour.getHandle()));
                    }
                    else
                    {
                        mRouteProfileFlowFactory = new FlowFactory<>(RouteProfileFlow.class,
                                new RouteProfileFlow.Config(false, -1));
                    }

                    // The factory is reassigned before this call because startSubFlow receives the
                    // field's value at call time; calling it first would launch the sub-flow with
                    // the previous entry's config.
                    startSubFlow(mRouteProfileFlowFactory);
                }
            };

    /**
     * Shows a SelectRoutingProfileScreen directly in this flow rather than starting a sub-flow.
     * Its back, profile-selected and canceled events are therefore handled by transitions added in
     * setUpFonaTransitions.
     */
    private State mSelectProfileState =
            new State(this, "SelectProfileState")
            {
                @Override
                public void onEnter()
                {
                    // A new screen instance is built on each entry, unlike the hub state, which
                    // reuses its screen.
                    setScreen(new SelectRoutingProfileScreen(false));
                }
            };

    /**
     * Each state from here down to mTourState only starts a sub-flow on entry. Its single
     * transition, a Flow.CanceledEvent back to the hub, is added later in setUpFonaTransitions.
     */
    private State mPositionFormatState =
            new State(this, "PositionFormatState")
            {
                @Override
                public void onEnter()
                {
                    startSubFlow(mSelectPositionFormatFlowFactory);
                }
            };

    private State mSelectSleepBehvaiorState =
            new State(this, "SelectSleepBehvaiorState")
            {
                @Override
                public void onEnter()
                {
                    startSubFlow(mSleepBehaviorFlowFactory);
                }
            };

    private State mVoiceGuidanceSettingsState =
            new State(this, "VoiceGuidanceSettingsState")
            {
                @Override
                public void onEnter()
                {
                    startSubFlow(mVoiceGuidanceSettingsFlowFactory);
                }
            };

    private State mHomeAddressState =
            new State(this, "HomeAddressState")
            {
                @Override
                public void onEnter()
                {
                    startSubFlow(mHomeFlowFactory);
                }
            };
    
    private State mInfoHomeState =
            new State(this, "InfoHomeState")
            {
                @Override
                public void onEnter()
                {
                    startSubFlow(mInfoAboutFlowFactory);
                }
            };
    
    private State mRatingState =
            new State(this, "RatingState")
            {
                @Override
                public void onEnter()
                {
                    startSubFlow(mRatingFlowFactory);
                }
            };

    private State mTourState =
            new State(this, "TourState")
            {
                @Override
                public void onEnter()
                {
                    startSubFlow(mTourFlowFactory);
                }
            };

    /**
     * Each state from here down to mWeatherState registers completed and canceled transitions
     * inline at construction, and both lead to getStartState(). Any transitions added in
     * setUpFonaTransitions sit alongside these.
     */
    private State mPoiLayersState =
            new State(this, "PoiLayersState")
            {
                @Override
                public void onEnter()
                {
                    // Each entry starts a sub-flow from the same factory and Config instance
                    // created in the field initializer.
                    startSubFlow(mPoiLayersFactory);
                }
            }
            .addTransition(new Transition<Flow.CompletedEvent>(Flow.CompletedEvent.class)
            {
                @Override
                public void onTrigger(Flow.CompletedEvent event)
                {
                    nextState(getStartState());
                }
            })
            .addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
            {
                @Override
                public void onTrigger(Flow.CanceledEvent event)
                {
                    nextState(getStartState());
                }
            });

    /**
     * Apart from its inline transitions, this state gets back and
     * UserProfileScreen.UserProfileEvent transitions to the hub in setUpFonaTransitions, so four
     * event types lead out of it.
     */
    private State mUserProfilState =
            new State(this, "UserProfilState")
            {
                @Override
                public void onEnter()
                {
                    startSubFlow(mUserProfilFlowFactory);
                }
            }
            .addTransition(new Transition<Flow.CompletedEvent>(Flow.CompletedEvent.class)
            {
                @Override
                public void onTrigger(Flow.CompletedEvent event)
                {
                    nextState(getStartState());
                }
            })
            .addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
            {
                @Override
                public void onTrigger(Flow.CanceledEvent event)
                {
                    nextState(getStartState());
                }
            });

    /**
     * Follows the user profile pattern: inline completed and canceled transitions, plus back and
     * HeartRateZoneScreen.HeartRateZoneEvent transitions added in setUpFonaTransitions.
     */
    private State mHeartRateZoneState=
            new State(this, "HeartRateZoneState")
            {
                @Override
                public void onEnter()
                {
                    startSubFlow(mHeartRateZoneFlowFactory);
                }
            }.addTransition(new Transition<Flow.CompletedEvent>(Flow.CompletedEvent.class)
            {
                @Override
                public void onTrigger(Flow.CompletedEvent completedEvent)
                {
                    nextState(getStartState());
                }
            })
            .addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
            {
                @Override
                public void onTrigger(Flow.CanceledEvent canceledEvent)
                {
                    nextState(getStartState());
                }
            });


    /**
     * The bluetooth and weather states leave only through their inline completed and canceled
     * transitions; setUpFonaTransitions adds nothing to them.
     */
    private State mBluetoothState =
            new State(this, "BluetoothState")
            {
                @Override
                public void onEnter()
                {
                    startSubFlow(mBluetoothFactory);
                }
            }
            .addTransition(new Transition<Flow.CompletedEvent>(Flow.CompletedEvent.class)
            {
                @Override
                public void onTrigger(Flow.CompletedEvent event)
                {
                    nextState(getStartState());
                }
            })
            .addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
            {
                @Override
                public void onTrigger(Flow.CanceledEvent event)
                {
                    nextState(getStartState());
                }
            });

    private State mWeatherState =
            new State(this, "WeatherState")
            {
                @Override
                public void onEnter()
                {
                    startSubFlow(mWeatherFactory);
                }
            }
            .addTransition(new Transition<Flow.CompletedEvent>(Flow.CompletedEvent.class)
            {
                @Override
                public void onTrigger(Flow.CompletedEvent event)
                {
                    nextState(getStartState());
                }
            })
            .addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
            {
                @Override
                public void onTrigger(Flow.CanceledEvent event)
                {
                    nextState(getStartState());
                }
            });

    /**
     * Takes no settings-specific arguments. Host, bus and parent view id go straight to FonaFlow
     * together with four fixed boolean flags.
     */
    public SettingsFlow(IFlowHost fRoot, EventBus eventBus, int parentViewId)
    {
        super(fRoot, eventBus, parentViewId, true, false, true, true);
    }

    /**
     * Adds transitions to the states held in the fields, so those fields must already be assigned
     * when this runs. Each hub transition maps one SettingsScreen event class to one child state,
     * and most children then get a way back to the hub.
     */
    @Override
    public void setUpFonaTransitions()
    {
        mSettingsState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class)
        {
            @Override
            public void onTrigger(BackPressedEvent event)
            {
                // Back on the hub ends the whole flow instead of moving to another state.
                // SettingsFlowDelegate listens for this BackFromSettingsEvent type on its host's
                // settings state to move on to route recalculation.
                terminate(new MainActivity.BackFromSettingsEvent());
            }
        });

        // Route profile changes are the only hub event whose target state depends on a runtime
        // check.
        mSettingsState.addTransition(new Transition<SettingsScreen.RouteProfileChangeEvent>(SettingsScreen.RouteProfileChangeEvent.class)
        {
            @Override
            public void onTrigger(SettingsScreen.RouteProfileChangeEvent event)
            {
                // The feature check runs each time the event fires, so a change in the
                // "ChangeProfileSettings" feature takes effect at the next tap without rebuilding
                // the flow.
                if (FonaApplication.get(getContext()).getFonaModel().getFeatureManager().isAvailable("ChangeProfileSettings"))
                {
                    nextState(mRouteOptionsState);
                }
                else
                {
                    nextState(mSelectProfileState);
                }
            }
        });
        
        mSettingsState.addTransition(new Transition<SettingsScreen.ChangeHomeAddressEvent>(SettingsScreen.ChangeHomeAddressEvent.class)
        {
            @Override
            public void onTrigger(SettingsScreen.ChangeHomeAddressEvent changeHomeAccEvent)
            {
                nextState(mHomeAddressState);
            }
        });
        
        mSettingsState.addTransition(new Transition<SettingsScreen.InfoAboutEvent>(SettingsScreen.InfoAboutEvent.class)
        {
            @Override
            public void onTrigger(SettingsScreen.InfoAboutEvent changeRouteProfileEvent)
            {
                nextState(mInfoHomeState);
            }
        });
        
        mSettingsState.addTransition(new Transition<SettingsScreen.ChangePositionFormatEvent>(SettingsScreen.ChangePositionFormatEvent.class)
        {
            @Override
            public void onTrigger(SettingsScreen.ChangePositionFormatEvent event)
            {
                nextState(mPositionFormatState);
            }
        });

        mSettingsState.addTransition(new Transition<SettingsScreen.ChangeSleepBehaviorEvent>(SettingsScreen.ChangeSleepBehaviorEvent.class)
        {
            @Override
            public void onTrigger(SettingsScreen.ChangeSleepBehaviorEvent event)
            {
                nextState(mSelectSleepBehvaiorState);
            }
        });

        mSettingsState.addTransition(new Transition<SettingsScreen.TurnByTurnInstructionEvent>(SettingsScreen.TurnByTurnInstructionEvent.class)
        {
            @Override
            public void onTrigger(SettingsScreen.TurnByTurnInstructionEvent event)
            {
                nextState(mVoiceGuidanceSettingsState);
            }
        });
        
        mSettingsState.addTransition(new Transition<SettingsScreen.GoToRatingEvent>(SettingsScreen.GoToRatingEvent.class)
        {
            @Override
            public void onTrigger(SettingsScreen.GoToRatingEvent event)
            {
            	nextState(mRatingState);
            }
        });

        mSettingsState.addTransition(new Transition<SettingsScreen.OpenTourEvent>(SettingsScreen.OpenTourEvent.class)
        {
            @Override
            public void onTrigger(SettingsScreen.OpenTourEvent event)
            {
                nextState(mTourState);
            }
        });

        // Back while in route options returns to the hub. The hub's entry code reuses the existing
        // screen if getScreen() still returns one.
        mRouteOptionsState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class)
        {
            @Override
            public void onTrigger(BackPressedEvent event)
            {
                nextState(mSettingsState);
            }
        });

        // Both back and a selected profile return to the hub. The chained NoopTransition entries
        // also target mSettingsState, for back and canceled events.
        mSelectProfileState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class)
        {
            @Override
            public void onTrigger(BackPressedEvent event)
            {
                nextState(mSettingsState);
            }
        })
        .addTransition(new Transition<SelectRoutingProfileScreen.ProfileSelectedEvent>(SelectRoutingProfileScreen.ProfileSelectedEvent.class)
        {
            @Override
            public void onTrigger(SelectRoutingProfileScreen.ProfileSelectedEvent event)
            {
                nextState(mSettingsState);
            }
        })
        .addTransition(new NoopTransition<>(BackPressedEvent.class, mSettingsState))
        .addTransition(new NoopTransition<>(Flow.CanceledEvent.class, mSettingsState));

        // Back and UserProfileScreen.UserProfileEvent go straight to mSettingsState, while the
        // sub-flow's completion and cancel go through getStartState() via the inline transitions.
        mUserProfilState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class)
        {
            @Override
            public void onTrigger(BackPressedEvent event)
            {
                nextState(mSettingsState);
            }
        })
        .addTransition(new Transition<UserProfileScreen.UserProfileEvent>(UserProfileScreen.UserProfileEvent.class)
        {
            @Override
            public void onTrigger(UserProfileScreen.UserProfileEvent event)
            {
                nextState(mSettingsState);
            }
        });

        mHeartRateZoneState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class)
        {
            @Override
            public void onTrigger(BackPressedEvent backPressedEvent)
            {
                nextState(mSettingsState);
            }
        })
        .addTransition(new Transition<HeartRateZoneScreen.HeartRateZoneEvent>(HeartRateZoneScreen.HeartRateZoneEvent.class)
        {
            @Override
            public void onTrigger(HeartRateZoneScreen.HeartRateZoneEvent heartRateZoneEvent)
            {
                nextState(mSettingsState);
            }
        });

        // From here through the voice guidance state, a canceled sub-flow is the event that
        // returns each of these states to the hub.
        mHomeAddressState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
        {
            @Override
            public void onTrigger(Flow.CanceledEvent event)
            {
                nextState(mSettingsState);
            }
        });
        
        mRatingState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
        {
            @Override
            public void onTrigger(Flow.CanceledEvent event)
            {
                nextState(mSettingsState);
            }
        });

        mTourState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
        {
            @Override
            public void onTrigger(Flow.CanceledEvent event)
            {
                nextState(mSettingsState);
            }
        });
        
        mInfoHomeState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
        {
            @Override
            public void onTrigger(Flow.CanceledEvent event)
            {
                nextState(mSettingsState);
            }
        });
        
        mPositionFormatState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
        {
            @Override
            public void onTrigger(Flow.CanceledEvent event)
            {
                nextState(mSettingsState);
            }
        });

        mSelectSleepBehvaiorState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
        {
            @Override
            public void onTrigger(Flow.CanceledEvent event)
            {
                nextState(mSettingsState);
            }
        });

        mVoiceGuidanceSettingsState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
        {
            @Override
            public void onTrigger(Flow.CanceledEvent event)
            {
                nextState(mSettingsState);
            }
        });

        // Poi layers, bluetooth, weather, user profile and heart rate zone are reached from the
        // hub through the transitions below, each keyed on a SettingsScreen event class.
        mSettingsState.addTransition(new Transition<SettingsScreen.ChangePoiLayersEvent>(SettingsScreen.ChangePoiLayersEvent.class)
        {
            @Override
            public void onTrigger(SettingsScreen.ChangePoiLayersEvent changePoiLayersEvent)
            {
                nextState(mPoiLayersState);
            }
        });

        mSettingsState.addTransition(new Transition<SettingsScreen.ChangeBluetoothEvent>(SettingsScreen.ChangeBluetoothEvent.class)
        {
            @Override
            public void onTrigger(SettingsScreen.ChangeBluetoothEvent event)
            {
                nextState(mBluetoothState);
            }
        });

        mSettingsState.addTransition(new Transition<SettingsScreen.ChangeWeatherEvent>(SettingsScreen.ChangeWeatherEvent.class)
        {
            @Override
            public void onTrigger(SettingsScreen.ChangeWeatherEvent event)
            {
                nextState(mWeatherState);
            }
        });

        mSettingsState.addTransition(new Transition<SettingsScreen.ChangeWeatherEvent>(SettingsScreen.ChangeWeatherEvent.class)
        {
            @Override
            public void onTrigger(SettingsScreen.ChangeWeatherEvent event)
            {
                nextState(mWeatherState);
            }
        });
        mSettingsState.addTransition(new Transition<SettingsScreen.UserProfilEvent>(SettingsScreen.UserProfilEvent.class) {
            @Override
            public void onTrigger(SettingsScreen.UserProfilEvent userProfilEvent) {
                nextState(mUserProfilState);
            }
        });

        mSettingsState.addTransition(new Transition<SettingsScreen.HeartRateZoneEvent>(SettingsScreen.HeartRateZoneEvent.class) {
            @Override
            public void onTrigger(SettingsScreen.HeartRateZoneEvent heartRateZoneEvent) {
                nextState(mHeartRateZoneState);
            }
        });
    }

    /**
     * Makes the hub the start state, so the flow opens on the SettingsScreen that mSettingsState
     * shows on entry.
     */
    @Override
    public State getFonaStartState()
    {
        return mSettingsState;
    }
}
