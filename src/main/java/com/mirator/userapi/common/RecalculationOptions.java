package com.mirator.userapi.common;

/**
 * Options for route recalculation.
 *
 */
public enum RecalculationOptions {
	/**
     * Route recalculation forbidden.
     */
	ForbidRecalculation,
    /**
     * Route recalculation when necessary.
     */
	AllowRecalculation,
    /**
     * Route recalculation unconditionally at the next possible point (e.g. at crossroads).
     */
	ForceRecalculation,
    /**
     * Route recalculation is allowed even outside of user radius.
     */
	AllowRecalculationExtendBeyondUser,
    /**
     * Route recalculation is forced even outside of user radius (e.g. on next crossroads).
     */
	ForceRecalculationExtendBeyondUser
}
