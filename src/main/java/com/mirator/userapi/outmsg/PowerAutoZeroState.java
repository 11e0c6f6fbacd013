/*
 * Auto-zero state: unknown, on, off, or not supported by the sensor.
 */
package com.mirator.userapi.outmsg;

public enum PowerAutoZeroState {
    AZS_UNKNOWN,
    AZS_ON,
    AZS_OFF,
    AZS_NOT_SUPPORTED
}
