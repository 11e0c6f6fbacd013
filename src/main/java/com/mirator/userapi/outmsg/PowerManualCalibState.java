/*
 * Manual calibration outcome: not calibrated, calibrated or calibration failed.
 */
package com.mirator.userapi.outmsg;

public enum PowerManualCalibState {
    MCS_NOT_CALIBRATED,
    MCS_CALIBRATED,
    MCS_CALIBRATION_FAILED
}
