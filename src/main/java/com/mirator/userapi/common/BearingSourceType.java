package com.mirator.userapi.common;

/**
 * Lists the sources a bearing can come from, each with an integer id.
 */
public enum BearingSourceType {
	BEARING_NOT_SPECIFIED(0), BEARING_ON_GPS(1), BEARING_ON_STANDSTILL(2), BEARING_ON_MAPMATCHER(
			3), BEARING_ON_SENSORPOSITIONHANDLING(4), BEARING_ON_SENSORFUSION(
			5);

	private final int mId;

	BearingSourceType(int id) {
		this.mId = id;
	}

	public int getValue() {
		return mId;
	}

	public static BearingSourceType fromInt(int id) {
		// Indexes by position, which matches getValue because the ids run 0 to 5 in declaration
		// order.
		return BearingSourceType.values()[id];
	}
}
