/*
 * Screen sleep strategies; the power module keeps one as current.
 */
package com.mirator.fona.model.powermanagement;

public enum SleepBehavior {

	KEEP_SCREEN_ON,
	UNDIM_SCREEN_ON_MANEUVERS,
	LET_SCREEN_TURN_OFF;
}
