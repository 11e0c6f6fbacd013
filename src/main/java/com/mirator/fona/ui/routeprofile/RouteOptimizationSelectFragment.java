/*
 * Shows a dialog with three radio buttons for route optimization and leaves all data access to its
 * screen through Callback. A click maps the button id to Plane, Hilly or Short and hands that
 * value to the screen. onResume checks the button for the stored setting and, for a circuit,
 * relabels the Short button with a neutral label. The screen from getScreen() must implement
 * Callback, or each cast throws.
 */
package com.mirator.fona.ui.routeprofile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.mirator.common.ui.flow.BaseDialogFragment;
import com.mirator.fona.model.tour.RouteOptionsService;

import de.unitednavigation.fona.R;

import timber.log.Timber;

public class RouteOptimizationSelectFragment extends BaseDialogFragment {
    RadioButton mRbPlane;
    RadioButton mRbHilly;
    RadioButton mRbShort;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any id other than the three buttons is only logged, and nothing is saved.
            switch (v.getId()) {
                case R.id.btn_route_optimization_plane:
                    ((Callback) getScreen()).onOptimizationSelected(RouteOptionsService.RouteOptimizationEnum.Plane);
                    break;
                case R.id.btn_route_optimization_hilly:
                    ((Callback) getScreen()).onOptimizationSelected(RouteOptionsService.RouteOptimizationEnum.Hilly);
                    break;
                case R.id.btn_route_optimization_short:
                    ((Callback) getScreen()).onOptimizationSelected(RouteOptionsService.RouteOptimizationEnum.Short);
                    break;
                default:
                    Timber.e("RouteOptimizationFragment: Wrong id selected! " + v.getId());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_route_optimization, container, false);

        getDialog().setTitle(R.string.route_profile_optimization_title);

        mRbPlane = (RadioButton) view.findViewById(R.id.btn_route_optimization_plane);
        mRbPlane.setOnClickListener(onClickListener);
        mRbHilly = (RadioButton) view.findViewById(R.id.btn_route_optimization_hilly);
        mRbHilly.setOnClickListener(onClickListener);
        mRbShort = (RadioButton) view.findViewById(R.id.btn_route_optimization_short);
        mRbShort.setOnClickListener(onClickListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so the checked button follows the stored setting. A value
        // other than these three cases leaves no button checked.
        switch (((Callback) getScreen()).getRouteOptiomization()) {
            case Plane:
                mRbPlane.setChecked(true);
                break;
            case Hilly:
                mRbHilly.setChecked(true);
                break;
            case Short:
                mRbShort.setChecked(true);
                break;
        }
        // Only the label changes; clicking this button still selects Short.
        if (((Callback) getScreen()).isCircuit()) {
            mRbShort.setText(R.string.route_profile_optiomization_setting_neutral);
        }
    }

    /**
     * Implemented by the hosting screen (RouteOptimizationScreen here) to load and save the
     * setting and to report circuit mode.
     */
    public interface Callback {
        void onOptimizationSelected(RouteOptionsService.RouteOptimizationEnum selOption);
        RouteOptionsService.RouteOptimizationEnum getRouteOptiomization();

        boolean isCircuit();
    }
}
