/*
 * Dialog listing the three sleep behaviors as rows with radio buttons, checking the stored one and
 * forwarding taps and cancellation to the owning screen through Callback. The screen, not this
 * fragment, turns those calls into flow events.
 */
package com.mirator.fona.ui.settings.sleepbehavior;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.mirator.common.ui.flow.BaseDialogFragment;
import com.mirator.fona.model.powermanagement.SleepBehavior;

import de.unitednavigation.fona.R;

public class SleepBehaviorFragment extends BaseDialogFragment {
	private static final String ARG_TITLE_ID = "titleID";

	public interface Callback {
		void onSleepBehaviorSelected(SleepBehavior sleepBehavior);
		void onSleepBehaviorCanceled();
	}

	/**
	 * The title resource goes into the arguments so that onCreateView can set it once the view is
	 * built.
	 */
	public SleepBehaviorFragment() {
		Bundle arguments = new Bundle();
		arguments.putInt(ARG_TITLE_ID, R.string.sleep_behavior_select_title);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_select_sleep_behavior, container, false);
		getDialog().setTitle(getArguments().getInt(ARG_TITLE_ID));
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		SleepBehavior sleepBehavior = SleepBehaviorHelper.getSleepBehavior();
		initSleepBehavior(getView(), sleepBehavior);
	}

	private void initSleepBehavior(View rootView, SleepBehavior selectedSleepBehavior) {
		initPositionFormatSelection(rootView, R.id.loSleepBehaviorKeepScreenOn, R.id.rbSleepBehaviorKeepScreenOn, SleepBehavior.KEEP_SCREEN_ON, selectedSleepBehavior);
		initPositionFormatSelection(rootView, R.id.loSleepBehaviorTurnOnAtManeuvers, R.id.rbSleepBehaviorTurnOnAtManeuvers, SleepBehavior.UNDIM_SCREEN_ON_MANEUVERS, selectedSleepBehavior);
		initPositionFormatSelection(rootView, R.id.loSleepBehaviorKeepOSBehavior, R.id.rbSleepBehaviorKeepOSBehavior, SleepBehavior.LET_SCREEN_TURN_OFF, selectedSleepBehavior);
	}

	/**
	 * The row layout and its radio button both get a listener for the same behavior, so tapping
	 * either one selects it. The button is checked only when it matches the stored behavior; a
	 * null selection leaves all three unchecked.
	 */
	private void initPositionFormatSelection(View rootView, int layoutID, int buttonID, SleepBehavior sleepBehavior, SleepBehavior selectedSleepBehavior) {
		rootView.findViewById(layoutID).setOnClickListener(new SleepBehaviorClickListener(getScreen(), sleepBehavior));
		RadioButton button = (RadioButton) rootView.findViewById(buttonID);
		button.setOnClickListener(new SleepBehaviorClickListener(getScreen(), sleepBehavior));
		button.setChecked(selectedSleepBehavior != null && selectedSleepBehavior.equals(sleepBehavior));
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		((Callback) getScreen()).onSleepBehaviorCanceled();
	}
}
