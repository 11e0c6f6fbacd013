/*
 * Runs a two-step map deletion dialog as a state machine whose argument is the MapDetails to
 * delete. The first state shows the confirmation screen and the second asks whether to restart the
 * app. The screens post events on the event bus, and the transitions registered in
 * setUpFonaTransitions react to them. Confirming marks the map as deleted and queues its SKU
 * before moving on. Cancel and "later" both end the flow with a canceled event, while restarting
 * now relaunches the init activity.
 */
package com.mirator.fona.ui.mymaps.delete;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.service.mymaps.MyMapsPrefs;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.state.MapState;
import com.mirator.fona.ui.FonaArgFlow;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.mymaps.events.CancelDeleteMapEvent;
import com.mirator.fona.ui.mymaps.events.ConfirmDeleteMapEvent;
import com.mirator.fona.ui.mymaps.events.RestartLaterEvent;
import com.mirator.fona.ui.mymaps.events.RestartNowEvent;

import de.greenrobot.event.EventBus;

public class DeleteMapFlow extends FonaArgFlow<MapDetails, Void> {

    private State mDeleteMapDialogState = new State(this, "DeleteMapDialogState") {
        @Override
        public void onEnter() {
            // Each time this state is entered, a new screen is built from the flow's current
            // argument, the map to delete.
            setScreen(new DeleteMapScreen(DeleteMapFlow.this.getArgs()));
        }
    };

    private State mRestartDialogState = new State(this, "RestartDialogState") {
        @Override
        public void onEnter() {
            setScreen(new RestartScreen(DeleteMapFlow.this.getArgs()));
        }
    };

    public DeleteMapFlow(IFlowHost host, EventBus eventBus, int containerId) {
        super(host, eventBus, containerId, false, true, true, true);
    }

    @Override
    public State getFonaStartState() {
        // The flow always opens on the confirmation dialog.
        return mDeleteMapDialogState;
    }

    @Override
    public void setUpFonaTransitions() {
        mDeleteMapDialogState.addTransition(new Transition<CancelDeleteMapEvent>(CancelDeleteMapEvent.class) {
            @Override
            public void onTrigger(CancelDeleteMapEvent payload) {
                // Cancelling ends the flow before any map state has changed.
                terminate(new Flow.CanceledEvent());
            }
        });
        mDeleteMapDialogState.addTransition(new Transition<ConfirmDeleteMapEvent>(ConfirmDeleteMapEvent.class) {
            @Override
            public void onTrigger(ConfirmDeleteMapEvent payload) {
                // This is the MapDetails that DeleteMapScreen put into the event.
                MapDetails mapDetails = payload.getPayload();
                // The map is only marked and its SKU added to the preference delete list; nothing
                // in this flow removes map data.
                mapDetails.setMapState(MapState.MARKED_AS_DELETED);
                MyMapsPrefs.addSkuToDeleteList(mapDetails.getSKU());
                nextState(DeleteMapFlow.this.mRestartDialogState);
            }
        });
        mRestartDialogState.addTransition(new Transition<RestartLaterEvent>(RestartLaterEvent.class) {
            @Override
            public void onTrigger(RestartLaterEvent payload) {
                // "Later" ends with the same canceled event as cancel, even though the map has
                // already been marked, so the event alone does not tell the two apart.
                terminate(new Flow.CanceledEvent());
            }
        });
        mRestartDialogState.addTransition(new Transition<RestartNowEvent>(RestartNowEvent.class) {
            @Override
            public void onTrigger(RestartNowEvent payload) {
                // The activity is reached through the restart screen's fragment, so that fragment
                // must still be attached; Android's getActivity returns null for a detached
                // fragment.
                FragmentActivity activity = DeleteMapFlow.this.getCurrentScreen().getFragment().getActivity();

                Intent intent = new Intent(activity, InitActivity.class);
                // NEW_TASK with CLEAR_TOP starts InitActivity and clears activities above an
                // existing instance; finishing the current activity then leaves the app restarted
                // from init.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }
}
