package com.mirator.fona.ui.util;

import android.graphics.drawable.ColorDrawable;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

import de.unitednavigation.fona.R;
import timber.log.Timber;

/**
 * Gives a NumberPicker the app's look. NumberPicker has no public setter for the divider, so
 * its drawable field is replaced.
 */
public class NumberPickerModifier {

    private static final String SELECTION_DIVIDER_FIELD = "mSelectionDivider";

    /**
     * Draws the two lines around the selected value in the app's red. Where the field is not
     * reachable the picker keeps the system divider.
     */
    public static void setDividerColor(NumberPicker picker) {
        try {
            Field field = NumberPicker.class.getDeclaredField(SELECTION_DIVIDER_FIELD);
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(picker.getResources().getColor(R.color.default_red)));
            picker.invalidate();
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            Timber.w(e, "failed to set number picker divider color");
        }
    }
}
