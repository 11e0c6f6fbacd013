/*
 * Power sensor kinds by where torque is measured, plus ST_CTF.
 */
package com.mirator.userapi.outmsg;

public enum PowerSensorType {
    ST_PWR_POWER_ONLY,
    ST_PWR_TORQUE_AT_CRANK,
    ST_PWR_TORQUE_AT_WHEEL,
    ST_CTF
}
