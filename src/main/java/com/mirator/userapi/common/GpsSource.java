package com.mirator.userapi.common;

/**
 * Wire ids are set explicitly and are not the ordinals, so send getValue() and not ordinal().
 * Simulated sources sit at 0x80 to 0x83 (128 to 131).
 */
public enum GpsSource {
	GPS_UNKNOWN(0),                         ///<Unknown GPS Position source
	GPS_COM_NMEA(1),                        ///<COM_PORT NMEA GPS Position source
	GPS_COM_NMEA_ATLAS5(2),                 ///<COM_PORT NMEA GPS Position source
    GPS_COM_SIRFBINARY(0x10),
    ///Position from NMEA track file as source for GPS data
    GPS_SIMULATION_FROM_NMEA(0x80),
    ///Position from track file as source for GPS data
    GPS_SIMULATION_FROM_TRACK_FILE(0x81),

    ///>Position from binary track file as source for GPS data
    GPS_SIMULATION_FROM_BINARY_TRACK_FILE(0x82),

    ///>Position from SiRFBinary track file as source for GPS data
    GPS_SIMULATION_FROM_SIRFBINARY(0x83);

	private final int mID;

	private GpsSource(int id) {
		mID = id;
	}
	
	public int getValue() {
		return mID;
	}
}
