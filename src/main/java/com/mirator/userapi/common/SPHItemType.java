package com.mirator.userapi.common;

/**
 * The constants carry no explicit codes, so any mapping by position depends on this order.
 */
public enum SPHItemType {
	/**
	 * Internal data
	 */
	SPH_GPS_SUPPLIER,
	/**
	 * Internal data
	 */
	SPH_STANDSTILL_FILTER,
	/**
	 * Internal data
	 */
	SPH_BAROMETER,
	/**
	 * Internal data
	 */
	SPH_COMPASS,
	/**
	 * Internal data
	 */
	SPH_SENSOR_FUSION,
	/**
	 * Internal data
	 */
	SPH_MAP_MATCHER,
	/**
	 * Internal data
	 */
	SPH_LOOP_FILTER,
	/**
	 * Internal data
	 */
	SPH_ANT,
	/**
	 * Internal data
	 */
	SPH_DTM
};
