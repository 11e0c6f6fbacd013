/*
 * Reports a logger configuration change together with its new active state.
 */
package com.mirator.userapi;

public interface ILoggerConfigurationChangedCallback {    public void loggerConfigurationChangedCallback(boolean activeState);
}
