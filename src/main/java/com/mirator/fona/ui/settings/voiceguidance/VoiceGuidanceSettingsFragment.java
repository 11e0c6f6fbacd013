/*
 * Dialog that lists six voice guidance options, each as a row with a radio button. On every start
 * it reads the stored setting and wires both the row and its button to report their option to the
 * screen. It checks only the button that matches the stored value, and the screen and flow handle
 * the selection itself.
 */
package com.mirator.fona.ui.settings.voiceguidance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.mirator.common.ui.flow.BaseDialogFragment;
import com.mirator.fona.model.voiceguidance.VoiceGuidanceSettings;

import de.unitednavigation.fona.R;

public class VoiceGuidanceSettingsFragment extends BaseDialogFragment {

    /**
     * Implemented by the hosting screen; the click listeners cast getScreen to this type.
     */
    public interface Callback {
        void onVoiceGuidanceSettingsSelected(VoiceGuidanceSettings voiceGuidanceSettings);
    }

    private static final String ARG_TITLE_ID = "titleID";

    /**
     * The title id goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public VoiceGuidanceSettingsFragment() {
        Bundle args = new Bundle();
        int titleId = R.string.turn_by_turn_instruction_title;
        args.putInt(ARG_TITLE_ID, titleId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_select_voice_guidance_settings, container, false);
        // getDialog is non-null only when the fragment is shown as a dialog, which this line
        // requires.
        getDialog().setTitle(getArguments().getInt(ARG_TITLE_ID));
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        View view = getView();


        // Read in onStart rather than onCreateView so the checked button matches the stored
        // setting each time the dialog becomes visible.
        VoiceGuidanceSettings currentVoiceGuidanceSettings =
                VoiceGuidanceSettingsHelper.getVoiceGuidanceSettings(getActivity());
        initVoiceGuidanceSettings(view, currentVoiceGuidanceSettings);
    }

    /**
     * Each row and button id pair must exist in the layout, or findViewById returns null and the
     * setup fails.
     */
    private void initVoiceGuidanceSettings(View view,
                                           VoiceGuidanceSettings currentVoiceGuidanceSettings) {

        initVoiceGudianceSettingsSelection(view, R.id.llVoiceGuidanceAnnouncer,
                R.id.rbVoiceGuidanceAnnouncer, VoiceGuidanceSettings.ANNOUNCER,
                currentVoiceGuidanceSettings);

        initVoiceGudianceSettingsSelection(view, R.id.llVoiceGuidanceBeep,
                R.id.rbVoiceGuidanceBeep, VoiceGuidanceSettings.BEEP,
                currentVoiceGuidanceSettings);

        initVoiceGudianceSettingsSelection(view, R.id.llVoiceGuidanceVibration,
                R.id.rbVoiceGuidanceVibration, VoiceGuidanceSettings.VIBRATION,
                currentVoiceGuidanceSettings);

        initVoiceGudianceSettingsSelection(view, R.id.llVoiceGuidanceVibrationAndAnnouncer,
                R.id.rbVoiceGuidanceVibrationAndAnnouncer, VoiceGuidanceSettings.ANNOUNCER_AND_VIBRATION,
                currentVoiceGuidanceSettings);

        initVoiceGudianceSettingsSelection(view, R.id.llVoiceGuidanceVibrationAndBeep,
                R.id.rbVoiceGuidanceVibrationAndBeep, VoiceGuidanceSettings.BEEP_AND_VIBRATION,
                currentVoiceGuidanceSettings);

        initVoiceGudianceSettingsSelection(view, R.id.llVoiceGuidanceNothing, R.id.rbVoiceGuidanceNothing,
                VoiceGuidanceSettings.NOTHING, currentVoiceGuidanceSettings);

    }

    private void initVoiceGudianceSettingsSelection(View view,
                                                    int layoutId,
                                                    int optionId,
                                                    VoiceGuidanceSettings voiceGuidanceSettings,
                                                    VoiceGuidanceSettings currentVoiceGuidanceSettings) {

        View l = view.findViewById(layoutId);
        // Row and radio button get separate listeners for the same option, so a tap on either
        // reports it.
        l.setOnClickListener(new VoiceGuidanceSettingsClickListener(getScreen(), voiceGuidanceSettings));
        RadioButton rb0 = (RadioButton) view.findViewById(optionId);
        rb0.setOnClickListener(new VoiceGuidanceSettingsClickListener(getScreen(), voiceGuidanceSettings));
        // Example: with nothing stored the helper returns VIBRATION, so only the vibration button
        // is checked and the other five are cleared.
        boolean checked = currentVoiceGuidanceSettings != null && currentVoiceGuidanceSettings.
                equals(voiceGuidanceSettings);
        rb0.setChecked(checked);
    }
}
