/*
 * Shows the loop-planner form: the start location, a distance or duration target, and a radio pair
 * that chooses between them. All values are read from the owning screen through Callback in
 * onResume, and user actions are passed straight back through it. onCreateView only looks up the
 * views. onResume fills them and attaches listeners, so each resume redraws from the screen's
 * current values. When metric units are active, a distance above the configured loop maximum is
 * capped and the capped value is written to CircuitPrefs.
 */
package com.mirator.fona.ui.circuitplanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirator.controls.PlainRadioGroup;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.fona.model.preferences.ApplicationDefaults;
import com.mirator.fona.ui.locationentry.poi.layers.LocationFormatter;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.Quantity;

import de.unitednavigation.fona.R;

public class LoopMeFragment extends FonaFragment {

    private TextView mLocationText;
    private TextView mDistanceText;
    private TextView mDurationText;
    private ImageButton mEnterLocationButton;
    private ImageButton mEnterDistanceButton;
    private ImageButton mEnterDurationButton;
    private RadioButton mDistanceRadio;
    private RadioButton mDurationRadio;

    /**
     * Only assigned when a metric distance has to be capped in onResume; otherwise it stays null.
     */
    private CircuitPrefs mPrefs;

    /**
     * Implemented by the owning screen; distance is in meters, duration in minutes, and circuit
     * type is 1 for distance and 0 for duration.
     */
    public interface Callback {
        ILocation getLocation();
        int getCircuitType();
        int getDistance();
        int getDuration();
        void onEnterDistanceClicked();
        void onEnterDurationClicked();
        void onEnterLocationClicked();
        void onStartClicked();
        void setCircuitType(int circuitType);
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.circuitplanner_actionbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cuircuitplanner_loopme, container, false);
        showAppIcon();

        mLocationText = (TextView) v.findViewById(R.id.tv_location);
        mDistanceText = (TextView) v.findViewById(R.id.tv_distance);
        mDurationText = (TextView) v.findViewById(R.id.tv_duration);
        mDistanceRadio = (RadioButton) v.findViewById(R.id.rb_distance);
        mDurationRadio = (RadioButton) v.findViewById(R.id.rb_duration);
        // The constructed object is not kept in a field here; only the two buttons passed in refer
        // to it.
        new PlainRadioGroup(new RadioButton[]{mDistanceRadio, mDurationRadio});

        mEnterLocationButton = (ImageButton) v.findViewById(R.id.btn_enterLocation);
        mEnterDistanceButton = (ImageButton) v.findViewById(R.id.btn_enter_distance);
        mEnterDurationButton = (ImageButton) v.findViewById(R.id.btn_enter_duration);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Callback callback = getCallback();
        int circuitType = callback.getCircuitType();
        // circuit type 1: distance, 0: duration
        mDistanceRadio.setChecked(circuitType == 1);
        mDistanceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getCallback().setCircuitType(1);
            }
        });
        mDurationRadio.setChecked(circuitType == 0);
        mDurationRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getCallback().setCircuitType(0);
            }
        });


        ILocation location = callback.getLocation();
        mLocationText.setText(LocationFormatter.format(FonaApplication.get(getScreen().getContext()), location, false, false));
        // Duration is held in minutes but formatted as a time span in seconds, e.g. 90 minutes
        // becomes 5400 and is shown as hours and minutes.
        mDurationText.setText(Quantity.Format(callback.getDuration() * 60, Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M));


        int distance = callback.getDistance();
        ApplicationDefaults ad = FonaApplication.get(getScreen().getContext()).getFonaModel().getApplicationDefaults();
        // The unit choice comes from the global Quantity.mMeasurementUnit, not from the callback.
        boolean kilometerAndMeter = Quantity.OutputFormat.KiloMeterAndMeter.equals(Quantity.mMeasurementUnit);
        // With a 100 km maximum, a stored 120000 m is cut to 100000 m and persisted. Only the
        // displayed value and the prefs change here, not the screen's own field.
        if (kilometerAndMeter && distance > ad.getLoopMaxDistanceKm() * 1000) {
            distance = ad.getLoopMaxDistanceKm() * 1000;
            mPrefs = CircuitPrefs.load();
            mPrefs.setDistanceMeters(distance);
            mPrefs.save();
        } else if (!kilometerAndMeter && distance == ad.getLoopMaxDistanceKm() * 1000) {
            distance = ad.getLoopMaxDistanceMiles() * 1609;
        }


        // Metric users see kilometers and everyone else sees miles, matching the unit test made
        // above.
        mDistanceText.setText(Quantity.Format(distance, Quantity.Type.Length,
                Quantity.OutputFormat.KiloMeterAndMeter.equals(Quantity.mMeasurementUnit)
                ? Quantity.OutputFormat.KiloMeter : Quantity.OutputFormat.Miles));

        mEnterLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getCallback().onEnterLocationClicked();
            }
        });

        mEnterDistanceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getCallback().onEnterDistanceClicked();
            }
        });

        mEnterDurationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getCallback().onEnterDurationClicked();
            }
        });
    }

    /**
     * Casts the hosting screen; any screen hosting this fragment must implement Callback, as
     * LoopMeScreen does.
     */
    private Callback getCallback() {
        return (Callback)getScreen();
    }
}
