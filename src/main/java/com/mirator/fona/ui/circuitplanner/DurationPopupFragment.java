/*
 * Shows a dialog for choosing a circuit duration as hours and minutes on two pickers, converted to
 * and from total minutes through the Callback, which is the owning screen. createDialog sets the
 * picker ranges and the OK handler. onResume then loads the screen's minutes into the pickers.
 */
package com.mirator.fona.ui.circuitplanner;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.mirator.common.ui.flow.BaseDialogFragment;
import com.mirator.fona.ui.util.NumberPickerModifier;

import de.unitednavigation.fona.R;

public class DurationPopupFragment extends BaseDialogFragment {

    private NumberPicker mHoursPicker;
    private NumberPicker mMinutesPicker;

    @SuppressLint("InflateParams")
    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.circuitplanner_durationpopup_title);
        AlertDialog dialog = dialogBuilder.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.fragment_cuircuitplanner_duration_popup, null);

        View buttonOK = dialogView.findViewById(R.id.confirmDurationButton);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCallback().onDurationEntered(getDurationMinutes());
            }
        });

        mHoursPicker = (NumberPicker) dialogView.findViewById(R.id.np_hours);
        mMinutesPicker = (NumberPicker) dialogView.findViewById(R.id.np_minutes);
        NumberPickerModifier.setDividerColor(mHoursPicker);
        NumberPickerModifier.setDividerColor(mMinutesPicker);

        // Hours run 0–9 and minutes 0–59, so the longest duration that can be picked is 9*60+59 =
        // 599 minutes.
        mHoursPicker.setMinValue(0);
        mHoursPicker.setMaxValue(9);
        mMinutesPicker.setMinValue(0);
        mMinutesPicker.setMaxValue(59);

        dialog.setView(dialogView);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        int durationMinutes = getCallback().getDurationMinutes();
        // Example: 90 minutes splits into 1 hour and 30 minutes.
        int hours = durationMinutes / 60;
        int minutes = durationMinutes % 60;
        mHoursPicker.setValue(hours);
        mMinutesPicker.setValue(minutes);
    }

    protected int getDurationMinutes() {
        int hours = mHoursPicker.getValue();
        int minutes = mMinutesPicker.getValue();
        // Reverses the split done in onResume: 1 hour and 30 minutes gives 90.
        return hours * 60 + minutes;
    }

    /**
     * Assumes the owning screen implements Callback; otherwise the cast fails.
     */
    private Callback getCallback() {
        return (Callback) getScreen();
    }

    public interface Callback {
        void onDurationEntered(int durationMinutes);

        int getDurationMinutes();
    }
}
