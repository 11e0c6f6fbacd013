/*
 * Shows a dialog where the user picks a whole-number circuit distance in the display unit, km or
 * miles, and confirms it. Distances pass to and from the Callback, which is the owning screen, in
 * meters. onResume converts the screen's meters to picker units, and the OK button converts the
 * picker value back and hands it to onDistanceEntered. The picker's range is set in createDialog,
 * before onResume clamps the initial value to it.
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
import android.widget.TextView;

import com.mirator.common.ui.flow.BaseDialogFragment;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.preferences.ApplicationDefaults;
import com.mirator.fona.ui.settings.measurementunit.MeasurementUnitHelper;
import com.mirator.fona.ui.util.NumberPickerModifier;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.UnitConvert;

import de.unitednavigation.fona.R;

public class DistancePopupFragment extends BaseDialogFragment {

    private NumberPicker mDistanceNumPicker;

    @SuppressLint("InflateParams")
    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.circuitplanner_distancepopup_title);
        AlertDialog dialog = dialogBuilder.create();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.fragment_cuircuitplanner_distance_popup, null);

        // The label shows the large unit for the current measurement setting, so it agrees with
        // useMiles.
        setDistanceUnit(dialogView);


        View buttonOK = dialogView.findViewById(R.id.confirmDistanceButton);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCallback().onDistanceEntered(getDistance());
            }
        });

        mDistanceNumPicker = (NumberPicker) dialogView.findViewById(R.id.np_distance);
        NumberPickerModifier.setDividerColor(mDistanceNumPicker);

        ApplicationDefaults applicationDefaults = FonaApplication.get(getScreen().getContext()).getFonaModel().getApplicationDefaults();

        // The range runs from 1 up to the application's loop maximum for the active unit.
        mDistanceNumPicker.setMinValue(1);
        mDistanceNumPicker.setMaxValue(
                useMiles() ? applicationDefaults.getLoopMaxDistanceMiles() : applicationDefaults.getLoopMaxDistanceKm()
        );

        dialog.setView(dialogView);
        return dialog;
    }

    private void setDistanceUnit(View dialogView) {
        TextView textUnit = (TextView) dialogView.findViewById(R.id.tv_unitLabel);
        String unit = MeasurementUnitHelper.getBigMeasurementUnitLabel(getResources());
        textUnit.setText(unit);
    }

    /**
     * True only for the mile-and-meter output format; every other format is treated as kilometres.
     */
    public boolean useMiles() {
        Quantity.OutputFormat of = MeasurementUnitHelper.getMeasurementUnit();
        return Quantity.OutputFormat.MileAndMeter.equals(of);
    }

    @Override
    public void onResume() {
        super.onResume();

        int distanceMeters = getCallback().getDistanceMeters();
        // Example in km: 35000 m gives round(35.0) = 35. 35400 m also gives 35, so confirming it
        // unchanged returns 35000 and the remainder is dropped.
        int value = useMiles() ? (int) Math.round(UnitConvert.MeterToMile(distanceMeters)) : (int) Math.round(1e-3 * distanceMeters);
        // Clamps to the maximum set in createDialog, which runs before onResume.
        value = Math.min(value, mDistanceNumPicker.getMaxValue());
        mDistanceNumPicker.setValue(value);

    }


    /**
     * Assumes the owning screen implements Callback; otherwise the cast fails.
     */
    private Callback getCallback() {
        return (Callback) getScreen();
    }

    public interface Callback {
        void onDistanceEntered(int distanceMeters);

        int getDistanceMeters();
    }

    private int getDistance() {
        int value = mDistanceNumPicker.getValue();
        // Converts back to meters: kilometres times 1000, or miles through UnitConvert rounded to
        // the nearest meter.
        return useMiles() ? (int) Math.round(UnitConvert.MileToMeter(value)) : value * 1000;
    }
}
