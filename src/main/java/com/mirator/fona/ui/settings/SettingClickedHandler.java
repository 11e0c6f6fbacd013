/*
 * Callback that a settings row invokes with itself when it is clicked.
 */
package com.mirator.fona.ui.settings;

public abstract class SettingClickedHandler {
    abstract public void onClick(Setting setting);
}
