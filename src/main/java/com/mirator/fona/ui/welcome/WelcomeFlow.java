/*
 * Drives the app's welcome sequence as an event-driven state machine built on the shared Flow
 * classes. It starts in the loading state and moves between states only when a registered event
 * arrives. Entering a state shows one screen, starts the tour or my-maps sub-flow, or passes a
 * back press to InitActivity. The transitions that carry a PositionFoundEvent or
 * RestoreUsersPositionEvent first copy its payload into a field, and the next state's screen reads
 * that field. Failure dialogs send the user back to the download grid or to positioning, depending
 * on which state raised them.
 */
package com.mirator.fona.ui.welcome;

import android.location.Location;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowFactory;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.common.DownloadListCompleteEvent;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.mymaps.MyMapsFlow;
import com.mirator.fona.ui.settings.tour.TourFlow;
import com.mirator.fona.ui.welcome.deletion.DeletionScreen;
import com.mirator.fona.ui.welcome.downloadgrid.DownloadGridScreen;
import com.mirator.fona.ui.welcome.downloadregionmap.DownloadRegionMapScreen;
import com.mirator.fona.ui.welcome.events.ConnectFonaServerFailedEvent;
import com.mirator.fona.ui.welcome.events.DeletionFinishedEvent;
import com.mirator.fona.ui.welcome.events.DeletionNecessaryEvent;
import com.mirator.fona.ui.welcome.events.DownloadRegionMapEvent;
import com.mirator.fona.ui.welcome.events.DownloadRegionMapFailedEvent;
import com.mirator.fona.ui.welcome.events.GoToMyMapsEvent;
import com.mirator.fona.ui.welcome.events.InstallationFinishedEvent;
import com.mirator.fona.ui.welcome.events.InstallationNecessaryEvent;
import com.mirator.fona.ui.welcome.events.NextEvent;
import com.mirator.fona.ui.welcome.events.NoGPSEvent;
import com.mirator.fona.ui.welcome.events.NoInternetEvent;
import com.mirator.fona.ui.welcome.events.NoTilesAvailableEvent;
import com.mirator.fona.ui.welcome.events.NoTilesForPositionEvent;
import com.mirator.fona.ui.welcome.events.PositionFoundEvent;
import com.mirator.fona.ui.welcome.events.RestoreUsersPositionEvent;
import com.mirator.fona.ui.welcome.events.StartTourEvent;
import com.mirator.fona.ui.welcome.events.TryGPSAgainEvent;
import com.mirator.fona.ui.welcome.events.TryInternetAgainEvent;
import com.mirator.fona.ui.welcome.events.TryServerAgainEvent;
import com.mirator.fona.ui.welcome.events.TryTilesAgainEvent;
import com.mirator.fona.ui.welcome.installation.InstallationScreen;
import com.mirator.fona.ui.welcome.loading.LoadingScreen;
import com.mirator.fona.ui.welcome.nogps.NoGPSDialogScreen;
import com.mirator.fona.ui.welcome.nointernet.NoInternetConnectionDialogScreen;
import com.mirator.fona.ui.welcome.noserverconnection.NoServerConnectionDialogScreen;
import com.mirator.fona.ui.welcome.notiles.NoTilesDialogScreen;
import com.mirator.fona.ui.welcome.positionfound.PositionFoundScreen;
import com.mirator.fona.ui.welcome.positioning.PositioningScreen;
import com.mirator.fona.ui.welcome.rest.RestPosition;
import com.mirator.fona.ui.welcome.restoreposition.RestorePositionScreen;

import de.greenrobot.event.EventBus;

public class WelcomeFlow extends FonaFlow<Void> {

    /**
     * Factory for the tour sub-flow, which takes no configuration, so the config argument is null.
     */
    private FlowFactory<TourFlow, Void> mTourFlowFactory = new FlowFactory<>(TourFlow.class, null);
    /**
     * Factory for the my-maps sub-flow. It reuses one Config built with both flags false for every
     * launch from this flow.
     */
    private FlowFactory<MyMapsFlow, MyMapsFlow.Config> mMyMapsFlow =
            new FlowFactory<>(MyMapsFlow.class, new MyMapsFlow.Config(false, false));

    /**
     * Start state, as returned by getFonaStartState. The installation, deletion and
     * region-map-download paths also come back here. From here it leaves on NoTilesAvailableEvent,
     * InstallationNecessaryEvent or DeletionNecessaryEvent.
     */
    private State mLoadingState = new State(this, "LoadingState") {
        @Override
        public void onEnter() {
            setScreen(new LoadingScreen());
        }
    };

    /**
     * No transitions leave this state. Entering it hands the back press to InitActivity, so it is
     * where back presses end up when they should not stay inside this flow.
     */
    private State mActivityBackState = new State(this, "ActivityBackState") {
        @Override
        public void onEnter() {
            activityBackPress();
        }
    };

    /**
     * Reached from loading when no tiles are available, and again after the tour, the no-internet
     * dialog or a cancel in positioning. It has the most outgoing transitions of any state here.
     */
    private State mDownloadGridState = new State(this, "DownloadGridState") {
        @Override
        public void onEnter() {
            setScreen(new DownloadGridScreen());
        }
    };

    private State mInstallState = new State(this, "InstallState") {
        @Override
        public void onEnter() {
            setScreen(new InstallationScreen());
        }
    };

    private State mDeleteState = new State(this, "DeleteState") {
        @Override
        public void onEnter() {
            setScreen(new DeletionScreen());
        }
    };

    /**
     * Runs the tour as a sub-flow. A Flow.CanceledEvent brings it back to the download grid.
     */
    private State mShowTourState = new State(this, "ShowTourState") {
        @Override
        public void onEnter() {
            startSubFlow(mTourFlowFactory);
        }
    };

    /**
     * Hub of the second half of the flow. Most dialogs, whether retried or canceled, come back
     * here, so positioning runs again each time.
     */
    private State mPositioningState = new State(this, "PositioningState") {
        @Override
        public void onEnter() {
            setScreen(new PositioningScreen());
        }
    };

    private State mNoInternetState = new State(this, "NoInternetState") {
        @Override
        public void onEnter() {
            setScreen(new NoInternetConnectionDialogScreen());
        }
    };

    /**
     * Entered after a server connection failure in positioning or a failed region-map download.
     * TryServerAgainEvent is its only registered transition, and it leads to positioning.
     */
    private State mShowTryAgainDialogState = new State(this, "ShowTryAgainDialogState") {
        @Override
        public void onEnter() {
            setScreen(new NoServerConnectionDialogScreen());
        }
    };

    private State mNoGPSState = new State(this, "NoGPSState") {
        @Override
        public void onEnter() {
            setScreen(new NoGPSDialogScreen());
        }
    };

    private State mNoTilesState = new State(this, "NoTilesState") {
        @Override
        public void onEnter() {
            setScreen(new NoTilesDialogScreen());
        }
    };

    /**
     * Written by the PositionFoundEvent transition just before it switches to mPositionFoundState.
     * The assignment must come first so that onEnter builds the screen with the new location and
     * not the previous one.
     */
    private Location mLocation;
    private State mPositionFoundState = new State(this, "PositionFoundState") {
        @Override
        public void onEnter() {
            // Reads mLocation when the state is entered. An entry that does not come through
            // PositionFoundEvent would reuse whatever value is stored, or null if none was ever
            // stored.
            setScreen(new PositionFoundScreen(mLocation));
        }
    };

    /**
     * Written by the RestoreUsersPositionEvent transition before it enters mRestorePositionState.
     * The screen built in onEnter reads it, following the same order as mLocation.
     */
    private RestPosition mRestoredLocation;
    private State mRestorePositionState = new State(this, "RestorePositionState") {
        @Override
        public void onEnter() {
            setScreen(new RestorePositionScreen(mRestoredLocation));
        }
    };

    /**
     * Reached from PositionFoundState or RestorePositionState through DownloadRegionMapEvent. It
     * leaves to the retry dialog on failure, to my maps, to positioning on back, or to loading
     * once the download list is complete.
     */
    private State mDownloadRegionMapState = new State(this, "DownloadRegionMapState") {
        @Override
        public void onEnter() {
            setScreen(new DownloadRegionMapScreen());
        }
    };

    /**
     * Runs my maps as a sub-flow, entered from the no-tiles dialog or region-map download. A
     * cancel from the sub-flow returns to positioning.
     */
    private State mMyMapsState = new State(this, "MyMapsState") {
        @Override
        public void onEnter() {
            startSubFlow(mMyMapsFlow);
        }
    };

    /**
     * Kept only so that activityBackPress can forward back presses to the hosting activity.
     */
    private InitActivity mInitActivity;

    /**
     * Passes host and event bus to FonaFlow together with fixed arguments, and keeps the activity
     * used for back handling.
     */
    public WelcomeFlow(IFlowHost host, EventBus eventBus, InitActivity activity) {
        super(host, eventBus, 0, false, false, false, false);
        mInitActivity = activity;
    }

    @Override
    public State getFonaStartState() {
        // Every run of this flow begins with the loading screen.
        return mLoadingState;
    }

    /**
     * Called only from mActivityBackState.onEnter, so the activity sees back presses only through
     * that state.
     */
    private void activityBackPress() {
        mInitActivity.activityBackPress();
    }

    @Override
    public void setUpFonaTransitions() {

        // Loading routes to one of three states, depending on which of these events its screen
        // raises.
        mLoadingState.addTransition(new Transition<NoTilesAvailableEvent>(
                NoTilesAvailableEvent.class) {
            @Override
            public void onTrigger(NoTilesAvailableEvent event) {
                nextState(mDownloadGridState);
            }
        });

        mLoadingState.addTransition(new Transition<InstallationNecessaryEvent>(
                InstallationNecessaryEvent.class) {
            @Override
            public void onTrigger(InstallationNecessaryEvent event) {
                nextState(mInstallState);
            }
        });

        mLoadingState.addTransition(new Transition<DeletionNecessaryEvent>(
                DeletionNecessaryEvent.class) {
            @Override
            public void onTrigger(DeletionNecessaryEvent event) {
                nextState(mDeleteState);
            }
        });

        // Once installation finishes, the flow returns to loading, whose screen can then raise any
        // of its three events again.
        mInstallState.addTransition(new Transition<InstallationFinishedEvent>(
                InstallationFinishedEvent.class) {
            @Override
            public void onTrigger(InstallationFinishedEvent event) {
                nextState(mLoadingState);
            }
        });

        // Deletion ends the same way as installation, by returning to loading.
        mDeleteState.addTransition(new Transition<DeletionFinishedEvent>(
                DeletionFinishedEvent.class) {
            @Override
            public void onTrigger(DeletionFinishedEvent event) {
                nextState(mLoadingState);
            }
        });

        mDownloadGridState.addTransition(new Transition<StartTourEvent>(
                StartTourEvent.class) {
            @Override
            public void onTrigger(StartTourEvent event) {
                nextState(mShowTourState);
            }
        });

        mDownloadGridState.addTransition(new Transition<NoInternetEvent>(
                NoInternetEvent.class) {
            @Override
            public void onTrigger(NoInternetEvent event) {
                nextState(mNoInternetState);
            }
        });

        // Back on the grid leaves this flow's screens through the activity rather than going to an
        // earlier state.
        mDownloadGridState.addTransition(new Transition<BackPressedEvent>(
                BackPressedEvent.class) {
            @Override
            public void onTrigger(BackPressedEvent event) { nextState(mActivityBackState); }
        });

        // When the download list completes on the grid, the target is the grid itself, not loading
        // as in mDownloadRegionMapState.
        mDownloadGridState.addTransition(new Transition<DownloadListCompleteEvent>(
                DownloadListCompleteEvent.class) {
            @Override
            public void onTrigger(DownloadListCompleteEvent event) { nextState(mDownloadGridState); }
        });

        mNoInternetState.addTransition(new Transition<TryInternetAgainEvent>(
                TryInternetAgainEvent.class) {
            @Override
            public void onTrigger(TryInternetAgainEvent event) {
                nextState(mDownloadGridState);
            }
        });

        // Canceling the no-internet dialog has the same effect as retrying: both return to the
        // download grid.
        mNoInternetState.addTransition(new Transition<Flow.CanceledEvent>(
                Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                nextState(mDownloadGridState);
            }
        });

        mNoInternetState.addTransition(new Transition<BackPressedEvent>(
                BackPressedEvent.class) {
            @Override
            public void onTrigger(BackPressedEvent event) {
                nextState(mActivityBackState);
            }
        });

        mNoGPSState.addTransition(new Transition<TryGPSAgainEvent>(
                TryGPSAgainEvent.class) {
            @Override
            public void onTrigger(TryGPSAgainEvent event) {
                nextState(mPositioningState);
            }
        });

        // Canceling the no-GPS dialog retries positioning, just like TryGPSAgainEvent does.
        mNoGPSState.addTransition(new Transition<Flow.CanceledEvent>(
                Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                nextState(mPositioningState);
            }
        });

        mNoGPSState.addTransition(new Transition<BackPressedEvent>(
                BackPressedEvent.class) {
            @Override
            public void onTrigger(BackPressedEvent event) {
                nextState(mActivityBackState);
            }
        });

        // Moving on from the grid starts positioning.
        mDownloadGridState.addTransition(new Transition<NextEvent>(
                NextEvent.class) {
            @Override
            public void onTrigger(NextEvent event) {
                nextState(mPositioningState);
            }
        });

        mPositioningState.addTransition(new Transition<PositionFoundEvent>(
                PositionFoundEvent.class) {
            @Override
            public void onTrigger(PositionFoundEvent event) {
                // The payload is stored before nextState so that PositionFoundScreen is built with
                // this location.
                mLocation = event.getPayload();
                nextState(mPositionFoundState);
            }
        });

        // A failed region-map download shares the retry dialog with server connection failures,
        // and a retry from there goes to positioning, not to the region map.
        mDownloadRegionMapState.addTransition(new Transition<DownloadRegionMapFailedEvent>(
                DownloadRegionMapFailedEvent.class) {
            @Override
            public void onTrigger(DownloadRegionMapFailedEvent event) {
                nextState(mShowTryAgainDialogState);
            }
        });

        // A server connection failure during positioning opens the retry dialog.
        mPositioningState.addTransition(new Transition<ConnectFonaServerFailedEvent>(
                ConnectFonaServerFailedEvent.class) {
            @Override
            public void onTrigger(ConnectFonaServerFailedEvent event) {
                nextState(mShowTryAgainDialogState);
            }
        });

        mShowTryAgainDialogState.addTransition(new Transition<TryServerAgainEvent>(
                TryServerAgainEvent.class) {
            @Override
            public void onTrigger(TryServerAgainEvent event) {
                nextState(mPositioningState);
            }
        });

        mPositioningState.addTransition(new Transition<RestoreUsersPositionEvent>(
                RestoreUsersPositionEvent.class) {
            @Override
            public void onTrigger(RestoreUsersPositionEvent event) {
                // The restored RestPosition is stored before the switch, in the same order as
                // mLocation, so the restore screen receives it.
                mRestoredLocation = event.getPayload();
                nextState(mRestorePositionState);
            }
        });

        mRestorePositionState.addTransition(new Transition<DownloadRegionMapEvent>(
                DownloadRegionMapEvent.class) {
            @Override
            public void onTrigger(DownloadRegionMapEvent event) {
                nextState(mDownloadRegionMapState);
            }
        });

        // Canceling the restore screen returns to positioning, whereas back goes to the activity.
        mRestorePositionState.addTransition(new Transition<Flow.CanceledEvent>(
                Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                nextState(mPositioningState);
            }
        });

        mRestorePositionState.addTransition(new Transition<BackPressedEvent>(
                BackPressedEvent.class) {
            @Override
            public void onTrigger(BackPressedEvent event) {
                nextState(mActivityBackState);
            }
        });

        mPositioningState.addTransition(new Transition<NoGPSEvent>(
                NoGPSEvent.class) {
            @Override
            public void onTrigger(NoGPSEvent event) {
                nextState(mNoGPSState);
            }
        });

        // Having no tiles for the found position opens a dialog that can retry, open my maps,
        // cancel or go back.
        mPositioningState.addTransition(new Transition<NoTilesForPositionEvent>(
                NoTilesForPositionEvent.class) {
            @Override
            public void onTrigger(NoTilesForPositionEvent event) {
                nextState(mNoTilesState);
            }
        });

        mNoTilesState.addTransition(new Transition<TryTilesAgainEvent>(
                TryTilesAgainEvent.class) {
            @Override
            public void onTrigger(TryTilesAgainEvent event) {
                nextState(mPositioningState);
            }
        });

        // From the no-tiles dialog, the user can go to the my-maps sub-flow instead of retrying.
        mNoTilesState.addTransition(new Transition<GoToMyMapsEvent>(
                GoToMyMapsEvent.class) {
            @Override
            public void onTrigger(GoToMyMapsEvent event) {
                nextState(mMyMapsState);
            }
        });

        mNoTilesState.addTransition(new Transition<Flow.CanceledEvent>(
                Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                nextState(mPositioningState);
            }
        });

        // When my maps is canceled, positioning runs again rather than the no-tiles dialog being
        // reshown.
        mMyMapsState.addTransition(new Transition<Flow.CanceledEvent>(
                Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                nextState(mPositioningState);
            }
        });

        mNoTilesState.addTransition(new Transition<BackPressedEvent>(
                BackPressedEvent.class) {
            @Override
            public void onTrigger(BackPressedEvent event) {
                nextState(mActivityBackState);
            }
        });

        // From the position-found screen the flow continues to the region-map download, as it does
        // from the restore-position screen.
        mPositionFoundState.addTransition(new Transition<DownloadRegionMapEvent>(
                DownloadRegionMapEvent.class) {
            @Override
            public void onTrigger(DownloadRegionMapEvent event) {
                nextState(mDownloadRegionMapState);
            }
        });

        mDownloadRegionMapState.addTransition(new Transition<GoToMyMapsEvent>(
                GoToMyMapsEvent.class) {
            @Override
            public void onTrigger(GoToMyMapsEvent event) {
                nextState(mMyMapsState);
            }
        });

        // Back from the region-map download returns to positioning instead of going to the
        // activity.
        mDownloadRegionMapState.addTransition(new Transition<BackPressedEvent>(
                BackPressedEvent.class) {
            @Override
            public void onTrigger(BackPressedEvent event) {
                nextState(mPositioningState);
            }
        });

        // When the download list completes here, the flow goes to loading, so the loading checks
        // run against the newly downloaded data.
        mDownloadRegionMapState.addTransition(new Transition<DownloadListCompleteEvent>(
                DownloadListCompleteEvent.class) {
            @Override
            public void onTrigger(DownloadListCompleteEvent event) {
                nextState(mLoadingState);
            }
        });

        // Closing the tour sub-flow returns to the grid it was started from.
        mShowTourState.addTransition(new Transition<Flow.CanceledEvent>(
                Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                nextState(mDownloadGridState);
            }
        });

        // Canceling positioning returns to the download grid, which is the state that started it
        // through NextEvent.
        mPositioningState.addTransition(new Transition<Flow.CanceledEvent>(
                Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                nextState(mDownloadGridState);
            }
        });

        // Both cancel and back on the position-found screen repeat positioning; neither goes to
        // the grid or the activity.
        mPositionFoundState.addTransition(new Transition<Flow.CanceledEvent>(
                Flow.CanceledEvent.class) {
            @Override
            public void onTrigger(Flow.CanceledEvent event) {
                nextState(mPositioningState);
            }
        });

        mPositionFoundState.addTransition(new Transition<BackPressedEvent>(
                BackPressedEvent.class) {
            @Override
            public void onTrigger(BackPressedEvent event) {
                nextState(mPositioningState);
            }
        });
    }
}
