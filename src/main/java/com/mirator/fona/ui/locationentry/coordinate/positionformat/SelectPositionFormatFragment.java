/*
 * Dialog listing six coordinate output formats as radio rows. The constructor puts the title id
 * into the arguments, and onCreateView reads it back. onStart then reads the stored format and,
 * for each option, sets its radio button's checked state and attaches a
 * SelectPositionFormatClickListener to both the row and the button. Taps are reported through the
 * hosting screen's Callback. Cancelling the dialog calls onPositionFormatCanceled.
 */
package com.mirator.fona.ui.locationentry.coordinate.positionformat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.mirator.common.ui.flow.BaseDialogFragment;
import com.mirator.userapi.common.Quantity;

import de.unitednavigation.fona.R;

public class SelectPositionFormatFragment
        extends BaseDialogFragment {

    /**
     * Argument key under which the constructor stores the title string resource id.
     */
    private static final String ARG_TITLE_ID = "titleID";

    public interface Callback {
        void onPositionFormatSelected(Quantity.OutputFormat item);

        void onPositionFormatCanceled();
    }

    public SelectPositionFormatFragment() {
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, R.string.settings_position_format);

        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_select_position_format, container, false);

        int titleId = getArguments().getInt(ARG_TITLE_ID);
        getDialog().setTitle(titleId);

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        View contentView = getView();

        // Reading the format in onStart, not in onCreateView, refreshes the checked button each
        // time the dialog starts. The helper never returns null here.
        Quantity.OutputFormat selectedOutputFormat = PositionFormatHelper.getPositionFormat();

        initPositionFormats(contentView, selectedOutputFormat);
    }

    private void initPositionFormats(View contentView, Quantity.OutputFormat selected) {
        initPositionFormatSelection(contentView, R.id.lo_format_position_wgs, R.id.rb_format_position_wgs, Quantity.OutputFormat.WGS, selected);
        initPositionFormatSelection(contentView, R.id.lo_format_position_wgs_sexagesimal, R.id.rb_format_position_wgs_sexagesimal, Quantity.OutputFormat.WGS_SEXAGESIMAL, selected);
        initPositionFormatSelection(contentView, R.id.lo_format_position_wgs_decimal, R.id.rb_format_position_wgs_decimal, Quantity.OutputFormat.WGS_DECIMAL, selected);
        initPositionFormatSelection(contentView, R.id.lo_format_position_gk, R.id.rb_format_position_gk, Quantity.OutputFormat.GK, selected);
        initPositionFormatSelection(contentView, R.id.lo_format_position_ch, R.id.rb_format_position_ch, Quantity.OutputFormat.CH, selected);
        initPositionFormatSelection(contentView, R.id.lo_format_position_utm, R.id.rb_format_position_utm, Quantity.OutputFormat.UTM, selected);

    }

    private void initPositionFormatSelection(View contentView, int containerId, int radioButtonId, Quantity.OutputFormat lbsOption, Quantity.OutputFormat selected) {
        // The row and its radio button get separate listeners for the same option, so tapping
        // either one reports it.
        contentView.findViewById(containerId).setOnClickListener(
                new SelectPositionFormatClickListener(getScreen(), lbsOption));

        RadioButton radioButton = (RadioButton) contentView.findViewById(radioButtonId);
        radioButton.setOnClickListener(
                new SelectPositionFormatClickListener(getScreen(), lbsOption));

        // Only the option equal to the stored format is checked. For example, a stored WGS_DECIMAL
        // checks rb_format_position_wgs_decimal and clears the other five.
        radioButton.setChecked(selected != null && selected.equals(lbsOption));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // After the base handling, the screen is told of the cancel so that it posts
        // PositionFormatCanceledEvent, which ends the flow.
        super.onCancel(dialog);
        ((Callback) getScreen()).onPositionFormatCanceled();
    }
}
