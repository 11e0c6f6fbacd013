/*
 * Settings row with an on/off switch: getView builds the header, description and switch from
 * stored state, and when the row is enabled a listener copies each toggle into mSwitchValue and
 * reports it to the handler as a SettingSwitchHandler. Optional on and off labels are applied
 * after the switch is created. mSwitchView refers to the switch from the most recent getView call,
 * and setSwitchValue relies on it.
 */
package com.mirator.fona.ui.settings.items;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.mirator.fona.ui.settings.Setting;
import com.mirator.fona.ui.settings.SettingClickedHandler;
import com.mirator.fona.ui.settings.SettingSwitchHandler;

import de.unitednavigation.fona.R;

public class SettingSwitch extends Setting {

    private final String mTextOn;
    private final String mTextOff;
    private Switch mSwitchView;
    /**
     * Boxed, so it must be non-null whenever getView or setSwitchValue unboxes it for setChecked.
     */
    private Boolean mSwitchValue;

    public SettingSwitch(Context context, String header, String decription, Boolean switchValue, Boolean enabled, SettingClickedHandler handler) {
        this(context, header, decription, switchValue, enabled, null, null, handler);
    }

    public SettingSwitch(Context context, String header, String decription, Boolean switchValue, Boolean enabled, String labelOff, String labelOn, SettingClickedHandler handler) {
        super(context, header, decription, enabled, handler);
        mSwitchValue = switchValue;
        mTextOff = labelOff;
        mTextOn = labelOn;
    }

    @Override
    public View getView() {
        View v = mInflater.inflate(R.layout.settings_switch, null, false);

        TextView header = ((TextView) v.findViewById(R.id.settings_header));
        header.setText(mTitle);

        ((TextView) v.findViewById(R.id.settings_description)).setText(mDescription);

        mSwitchView = ((Switch) v.findViewById(R.id.settings_switch));
        // Set before the listener is attached, so showing the stored value does not trigger a
        // change callback.
        mSwitchView.setChecked(mSwitchValue);
        mSwitchView.setEnabled(mEnabled);

        v.setEnabled(mEnabled);

        if (mEnabled) {
            mSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The handler passed to the constructor must implement SettingSwitchHandler,
                    // because it is cast here on every toggle.
                    mSwitchValue = isChecked;
                    ((SettingSwitchHandler) mClickedHandler).onCheckedChanged(SettingSwitch.this);
                }
            });
        }

        updateOnAndOffText();

        return v;
    }

    /**
     * If given, this will display a label on the switch for the "on" state resp. "off" state
     */
    private void updateOnAndOffText() {
        if (mSwitchView != null) {
            if (mTextOff != null) {
                mSwitchView.setTextOff(mTextOff);
            }
            if (mTextOn != null) {
                mSwitchView.setTextOn(mTextOn);
            }
        }
    }

    public Boolean getSwitchValue() {
        return mSwitchValue;
    }

    /**
     * Needs getView to have run first; setChecked fires the listener when the state changes and
     * the row is enabled, so the handler is notified.
     */
    public void setSwitchValue(Boolean value) {
        mSwitchValue = value;
        mSwitchView.setChecked(mSwitchValue);
    }
}
