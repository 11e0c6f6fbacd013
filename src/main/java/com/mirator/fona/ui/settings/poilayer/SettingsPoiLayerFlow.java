/*
 * Runs a single-state flow that lets the user choose which POI layers are shown. On entering the
 * state it builds PoiLayer objects from the layers PoiLayerConfig reports as available, takes each
 * one's selected flag from SettingsPoiLayerPrefs, and hands that list to a new
 * SettingsPoiLayerScreen. A SettingsPoiLayersSelectedEvent from the screen saves its list to
 * preferences and completes the flow; a back press cancels it without saving.
 */
package com.mirator.fona.ui.settings.poilayer;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.common.ui.flow.transitions.TerminateTransition;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerConfig;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SettingsPoiLayerFlow extends FonaFlow<SettingsPoiLayerFlow.Config> {

    private State mSettingsPoiLayerState;
    private ArrayList<PoiLayer> mPoiLayers = null;
    private ArrayList<PoiLayer> mSelectedPoiLayers = null;

    public SettingsPoiLayerFlow(IFlowHost host, EventBus eventBus, int id) {
        super(host, eventBus, id);
        mSettingsPoiLayerState = new State(this, "SettingsPoiLayerState") {
            @Override
            public void onEnter() {
                ArrayList<PoiLayerInfo> layers = PoiLayerConfig.getInstance(SettingsPoiLayerFlow.this.getContext())
                        .getAvailablePoiLayers();
                boolean selected = false;
                // The list is built only when it is missing or empty, so entering the state again
                // reuses the existing objects, with any unsaved toggles, and does not reread the
                // preferences.
                if (mPoiLayers == null || mPoiLayers.size() == 0) {
                    mPoiLayers = new ArrayList<PoiLayer>();
                    SettingsPoiLayerPrefs prefs = SettingsPoiLayerPrefs.load();
                    for (PoiLayerInfo layerInfo : layers) {
                        // Ids with no saved entry come back as selected, so a layer not yet stored
                        // in the preferences starts out checked.
                        selected = prefs.getSelected(layerInfo.getLayerId());
                        PoiLayer layer = new PoiLayer(layerInfo.getLayerName(), layerInfo.getLayerId(), selected);
                        mPoiLayers.add(layer);
                    }
                }
                setScreen(new SettingsPoiLayerScreen(mPoiLayers));

            }
        };
    }

    @Override
    public State getFonaStartState() {
        return mSettingsPoiLayerState;
    }

    @Override
    public void setUpFonaTransitions() {
        mSettingsPoiLayerState.addTransition(new Transition<SettingsPoiLayerScreen.SettingsPoiLayersSelectedEvent>
                (SettingsPoiLayerScreen.SettingsPoiLayersSelectedEvent.class) {
            @Override
            public void onTrigger(SettingsPoiLayerScreen.SettingsPoiLayersSelectedEvent settingsPoiLayersSelectedEvent) {
                // The payload is the list the screen was given, so it carries the flags toggled in
                // place; it is saved before terminate sends the completed event.
                mSelectedPoiLayers = settingsPoiLayersSelectedEvent.getPayload();
                SettingsPoiLayerPrefs.savePoiLayers(mSelectedPoiLayers);
                terminate(new Flow.CompletedEvent());

            }
        });
        // Back press ends the flow with a canceled event and writes nothing to the preferences.
        mSettingsPoiLayerState.addTransition(new TerminateTransition<BackPressedEvent>(BackPressedEvent.class, new Flow.CanceledEvent()));
    }

    public static class Config {
        public Config() {

        }
    }
}
