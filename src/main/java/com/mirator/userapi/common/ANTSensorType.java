/*
 * Names the kinds of ANT sensor; only the constants are defined.
 */
package com.mirator.userapi.common;

public enum ANTSensorType {
    HRM_SENSOR, SC_SENSOR, C_SENSOR, S_SENSOR, P_SENSOR
}
