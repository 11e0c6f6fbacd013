/*
 * Click callback that also receives a setting's checked-state changes; both methods stay abstract.
 */
package com.mirator.fona.ui.settings;

public abstract class SettingSwitchHandler extends SettingClickedHandler {
    abstract public void onCheckedChanged(Setting setting);

    @Override
    abstract public void onClick(Setting setting);
}
