/*
 * Declares read access to one motion sample: position, heading (with a separate original heading),
 * velocity, altitude and a tick count, plus an isValid check and a historic flag queried by
 * isHistoric and changed by markHistoric. Velocity, altitude and heading each report which
 * QuantitySource supplied the value, and the sample as a whole reports a MotionSource. Both nested
 * enums carry a fixed int id through getValue.
 */
package com.mirator.userapi.common;

/**
 * Interface of motion states.
 * Objects of this type represent the current state of motion, even for
 * historic states to represent the positions that have been passed (and so on
 * a path).
 */
public interface IMotionState {
	boolean isValid();
	int getTicks();
	int getOrigHeading();

	boolean isHistoric();
	void markHistoric();
	
	ILocation getPosition();
	int getHeading();
	double getVelocity();
	double getAltitude();
	
	QuantitySource getVelocitySource();
	QuantitySource getAltitudeSource();
	QuantitySource getHeadingSource();
	MotionSource getMotionSource();

	enum QuantitySource {
		UNKNOWN(0), GPS(1), COMPASS(2), BAROMETER(3), ANT_SCSENSOR(4), ANT_SSENSOR(5), ANT_CSENSOR(6), ANT_PSENSOR(7), DTM(8),
        /**
         * Each historical constant's id is its live counterpart's id plus 128, e.g. GPS is 1 and
         * HISTORICAL_GPS is 129.
         */
        HISTORICAL_UNKNOWN(128), HISTORICAL_GPS(129), HISTORICAL_COMPASS(130), HISTORICAL_BAROMETER(131), HISTORICAL_ANT_SCSENSOR(132), HISTORICAL_ANT_SSENSOR(133), HISTORICAL_ANT_CSENSOR(134), HISTORICAL_ANT_PSENSOR(135), HISTORICAL_DTM(136);

		private final int mId;

		QuantitySource(int id) {
			mId = id;
		}

		public int getValue() {
			return mId;
		}

		/**
		 * Maps an int id back to its constant; any id outside 0–8 and 128–136, such as 9 or -1,
		 * falls back to UNKNOWN rather than throwing.
		 */
		public static QuantitySource fromInt(int id) {
			switch (id) {
			case 0:
				return UNKNOWN;
			case 1:
				return GPS;
			case 2:
				return COMPASS;
			case 3:
				return BAROMETER;
			case 4:
                return ANT_SCSENSOR;
            case 5:
                return ANT_SSENSOR;
            case 6:
                return ANT_CSENSOR;
            case 7:
                return ANT_PSENSOR;
            case 8:
                return DTM;
            case 128:
                return HISTORICAL_UNKNOWN;
            case 129:
                return HISTORICAL_GPS;
            case 130:
                return HISTORICAL_COMPASS;
            case 131:
                return HISTORICAL_BAROMETER;
            case 132:
                return HISTORICAL_ANT_SCSENSOR;
            case 133:
                return HISTORICAL_ANT_SSENSOR;
            case 134:
                return HISTORICAL_ANT_CSENSOR;
            case 135:
                return HISTORICAL_ANT_PSENSOR;
            case 136:
                return HISTORICAL_DTM;
            default:
				return UNKNOWN;
			}
		}
	}
	
	enum MotionSource {
		GPS(0), SENSORFUSION(1), MAPMATCHER(2);

		private final int mId;

		MotionSource(int id) {
			mId = id;
		}

		public int getValue() {
			return mId;
		}
	}
}
