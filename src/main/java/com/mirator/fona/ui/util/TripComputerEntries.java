/*
 * Catalogs trip-computer readings by string key and supplies, for each key, its display
 * configuration, its formatted text and the update event class that carries it. Four static
 * ordered maps hold TripComputerValue configurations, each built from a key, a value type, a short
 * title resource and, for most general entries, a long title resource: one general table and three
 * reduced tables whose title resources differ for some keys. The maps are built once in the static
 * initializer and handed out by reference. getFormattedValue and getEventType switch over the same
 * Keys strings, so one key string links a configuration, a formatter and an event class. A key
 * missing from a map or a switch gives null from that lookup rather than an exception.
 */
package com.mirator.fona.ui.util;

import com.mirator.fona.model.tripcomputer.TripComputerEvents.*;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.Quantity;

import de.unitednavigation.fona.R;

import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Every lookup is static, so callers use the class directly and share the same tables.
 */
public class TripComputerEntries {

	/**
	 * General table with one configuration for 36 of the 40 keys. GPS_ACCURACY, PACE, PACE_AVERAGE
	 * and POWER have no entry, so getValueConfiguration returns null for them even though both
	 * switches below handle them. LinkedHashMap keeps insertion order, so iteration follows the
	 * put sequence in the static block rather than key order.
	 */
	private static final LinkedHashMap<String, TripComputerValue> mEntries;
    /**
     * Tour table of 8 numeric entries, each built with only a short title resource; here
     * DISTANCE_TO_DESTINATION uses the tour length title and REMAINING_TIME the tour duration
     * title.
     */
    private static final LinkedHashMap<String, TripComputerValue> mTourEntries;
	/**
	 * Track table with the same keys and title resources as the tour table minus REMAINING_TIME, 7
	 * entries in all, built as separate TripComputerValue instances.
	 */
	private static final LinkedHashMap<String, TripComputerValue> mTrackEntries;
    /**
     * Second track table with 3 entries: distance under the tour length title, plus minimum and
     * maximum heart rate with the same short and long titles as the general table.
     */
    private static final LinkedHashMap<String, TripComputerValue> mTrack2Entries;

	String mText;

	/**
	 * Tells how a configured value is treated. In the tables here only DESTINATION_GEO_POSITION
	 * and GEO_POSITION are TEXT, and their formatted output is split with a newline; every other
	 * configuration is NUMBER.
	 */
	public enum ValueType {
		NUMBER, TEXT
	}

	/**
	 * Each key is a compile-time constant String, which lets it serve as a case label in the two
	 * switches below. The strings must stay distinct, because two equal constants would become
	 * duplicate case labels and fail to compile. Matching uses String.equals, so it is
	 * case-sensitive.
	 */
	public final static class Keys {
		public static final String ALTITUDE = "Altitude";
        public static final String ATMOSPHERIC_PRESSURE = "AtmosphericPressure";
		public static final String AVERAGE_CADENCE = "AverageCadence";
        public static final String AVERAGE_HEART_RATE = "AverageHeartRate";
		public static final String AVERAGE_SPEED = "AverageSpeed";
		public static final String AVERAGE_SPEED_IN_MOVEMENT = "AverageSpeedInMovement";
        public static final String BATTERY_ON_DEVICE_HRM = "BatteryOnDeviceHRM";
        public static final String BATTERY_ON_DEVICE_SC = "BatteryOnDeviceSC";
        public static final String CADENCE = "Cadence";
        public static final String CURRENT_SPEED = "CurrentSpeed";
		public static final String DESTINATION_GEO_POSITION = "DestinationGeoPosition";
		public static final String DISTANCE_TO_DESTINATION = "DistanceToDestination";
        public static final String ENERGY_CONSUMPTION = "EnergyConsumption";
		public static final String GEO_POSITION = "GeoPosition";
        public static final String GPS_ACCURACY = "GpsAccuracy";
        public static final String HEART_RATE = "HeartRate";
        public static final String HEART_RATE_ZONE = "HeartRateZone";
        public static final String MAXIMUM_ALTITUDE = "MaximumAltitude";
		public static final String MAXIMUM_CADENCE = "MaximumCadence";
		public static final String MAXIMUM_HEART_RATE = "MaximumHeartRate";
		public static final String MAXIMUM_SPEED = "MaximumSpeed";
		public static final String MINIMUM_ALTITUDE = "MinimumAltitude";
		public static final String MINIMUM_HEART_RATE = "MinimumHeartRate";
		public static final String NEXT_DEST_DISTANCE = "NextDestDistance";
		public static final String NEXT_DEST_REMAINING_TIME = "NextDestRemainingTime";
		/**
		 * The stored string is "NextDestETA" and TIME_OF_ARRIVAL below is "ETA", so code that
		 * persists or compares raw key strings sees these values, not the constant names.
		 */
		public static final String NEXT_DEST_TIME_OF_ARRIVAL = "NextDestETA";
        public static final String PACE = "Pace";
        public static final String PACE_AVERAGE = "PaceAverage";
        public static final String POWER = "Power";
		public static final String REMAINING_TIME = "RemainingTime";
		public static final String STANDSTILL_TIME = "StandstillTime";
        public static final String SUNRISE_TIME = "SunriseTime";
        public static final String SUNSET_TIME = "SunsetTime";
		public static final String TIME_IN_MOVEMENT = "TimeInMovement";
		public static final String TIME_OF_ARRIVAL = "ETA";
		public static final String TRAVELLED_ALTITUDE_DIFF = "TravelledAltitudeDiff";
		public static final String TRAVELLED_ALTITUDE_DIFF_DOWN = "TravelledAltitudeDiffDown";
		public static final String TRAVELLED_ALTITUDE_DIFF_UP = "TravelledAltitudeDiffUp";
		public static final String TRAVELLED_DISTANCE = "TravelledDistance";
		public static final String TRAVELLED_TIME = "TravelledTime";
    }

	static {

		// The static block runs once when the class is initialized, before any getter can return,
		// and assigns each final map exactly once. The order of the put calls is the order callers
		// get when iterating.
		mEntries = new LinkedHashMap<String, TripComputerValue>();

		// Each general entry passes key, value type, short title and long title; the key is
		// repeated inside the value as well as used as the map key.
		mEntries.put(Keys.ALTITUDE, new TripComputerValue(Keys.ALTITUDE,
				ValueType.NUMBER, R.string.tripcomputer_title_altitude,
				R.string.tripcomputer_title_long_altitude));
		mEntries.put(Keys.AVERAGE_SPEED, new TripComputerValue(Keys.AVERAGE_SPEED,
				ValueType.NUMBER, R.string.tripcomputer_title_avgspeed,
				R.string.tripcomputer_title_long_avgspeed));
		mEntries.put(Keys.AVERAGE_SPEED_IN_MOVEMENT, new TripComputerValue(
				Keys.AVERAGE_SPEED_IN_MOVEMENT, ValueType.NUMBER,
				R.string.tripcomputer_title_avgspeedinmovement,
				R.string.tripcomputer_title_long_avgspeedinmovement));
		mEntries.put(Keys.CURRENT_SPEED, new TripComputerValue(Keys.CURRENT_SPEED,
				ValueType.NUMBER, R.string.tripcomputer_title_currentspeed,
				R.string.tripcomputer_title_long_currentspeed));
		mEntries.put(Keys.DESTINATION_GEO_POSITION, new TripComputerValue(
				Keys.DESTINATION_GEO_POSITION, ValueType.TEXT,
				R.string.tripcomputer_title_destgeopos,
				R.string.tripcomputer_title_long_destgeopos));
		mEntries.put(Keys.DISTANCE_TO_DESTINATION, new TripComputerValue(
				Keys.DISTANCE_TO_DESTINATION, ValueType.NUMBER,
				R.string.tripcomputer_title_distancetodest,
				R.string.tripcomputer_title_long_distancetodest));
		// GEO_POSITION uses the three-argument constructor with a short title only, unlike the
		// other general entries, which also get a long title.
		mEntries.put(Keys.GEO_POSITION, new TripComputerValue(Keys.GEO_POSITION,
				ValueType.TEXT, R.string.tripcomputer_title_geopos));
		mEntries.put(Keys.MAXIMUM_ALTITUDE, new TripComputerValue(
				Keys.MAXIMUM_ALTITUDE, ValueType.NUMBER,
				R.string.tripcomputer_title_maxaltitude,
				R.string.tripcomputer_title_long_maxaltitude));
		mEntries.put(Keys.MAXIMUM_SPEED, new TripComputerValue(Keys.MAXIMUM_SPEED,
				ValueType.NUMBER, R.string.tripcomputer_title_maxspeed,
				R.string.tripcomputer_title_long_maxspeed));
		mEntries.put(Keys.MINIMUM_ALTITUDE, new TripComputerValue(Keys.MINIMUM_ALTITUDE,
				ValueType.NUMBER, R.string.tripcomputer_title_minaltitude,
				R.string.tripcomputer_title_long_minaltitude));
		mEntries.put(Keys.NEXT_DEST_DISTANCE, new TripComputerValue(
				Keys.NEXT_DEST_DISTANCE, ValueType.NUMBER,
				R.string.tripcomputer_title_nextdestdistance,
				R.string.tripcomputer_title_long_nextdestdistance));
		mEntries.put(Keys.NEXT_DEST_REMAINING_TIME, new TripComputerValue(
				Keys.NEXT_DEST_REMAINING_TIME, ValueType.NUMBER,
				R.string.tripcomputer_title_nextdestremainingtime,
				R.string.tripcomputer_title_long_nextdestremainingtime));
		mEntries.put(Keys.NEXT_DEST_TIME_OF_ARRIVAL, new TripComputerValue(
				Keys.NEXT_DEST_TIME_OF_ARRIVAL, ValueType.NUMBER,
				R.string.tripcomputer_title_nextdesttimeofarrival,
				R.string.tripcomputer_title_long_nextdesttimeofarrival));
		// Remaining time is a NUMBER even though it is formatted as a time span; value type and
		// formatting are chosen separately, here and in getFormattedValue.
		mEntries.put(Keys.REMAINING_TIME, new TripComputerValue(Keys.REMAINING_TIME,
				ValueType.NUMBER, R.string.tripcomputer_title_remainingtime,
				R.string.tripcomputer_title_long_remainingtime));
		mEntries.put(Keys.STANDSTILL_TIME, new TripComputerValue(Keys.STANDSTILL_TIME,
				ValueType.NUMBER, R.string.tripcomputer_title_standstilltime,
				R.string.tripcomputer_title_long_standstilltime));
		mEntries.put(Keys.TIME_IN_MOVEMENT, new TripComputerValue(Keys.TIME_IN_MOVEMENT,
				ValueType.NUMBER, R.string.tripcomputer_title_timeinmovement,
				R.string.tripcomputer_title_long_timeinmovement));
		mEntries.put(Keys.TIME_OF_ARRIVAL, new TripComputerValue(Keys.TIME_OF_ARRIVAL,
				ValueType.NUMBER, R.string.tripcomputer_title_timeofarrival,
				R.string.tripcomputer_title_long_timeofarrival));
		mEntries.put(Keys.TRAVELLED_ALTITUDE_DIFF, new TripComputerValue(
				Keys.TRAVELLED_ALTITUDE_DIFF, ValueType.NUMBER,
				R.string.tripcomputer_title_travelledaltitudediff,
				R.string.tripcomputer_title_long_travelledaltitudediff));
		mEntries.put(Keys.TRAVELLED_ALTITUDE_DIFF_UP, new TripComputerValue(
				Keys.TRAVELLED_ALTITUDE_DIFF_UP, ValueType.NUMBER,
				R.string.tripcomputer_title_travelledaltitudediffup,
				R.string.tripcomputer_title_long_travelledaltitudediffup));
		mEntries.put(Keys.TRAVELLED_ALTITUDE_DIFF_DOWN, new TripComputerValue(
				Keys.TRAVELLED_ALTITUDE_DIFF_DOWN, ValueType.NUMBER,
				R.string.tripcomputer_title_travelledaltitudediffdown,
				R.string.tripcomputer_title_long_travelledaltitudediffdown));
		mEntries.put(Keys.TRAVELLED_DISTANCE, new TripComputerValue(
				Keys.TRAVELLED_DISTANCE, ValueType.NUMBER,
				R.string.tripcomputer_title_travelleddistance,
				R.string.tripcomputer_title_long_travelleddistance));
		mEntries.put(Keys.TRAVELLED_TIME, new TripComputerValue(Keys.TRAVELLED_TIME,
				ValueType.NUMBER, R.string.tripcomputer_title_travelledtime,
				R.string.tripcomputer_title_long_travelledtime));
        // SUNSET_TIME is put before SUNRISE_TIME, so iteration lists sunset first; the heart-rate,
        // cadence, pressure, energy and battery entries after it appear in their put order as
        // well.
        mEntries.put(Keys.SUNSET_TIME, new TripComputerValue(Keys.SUNSET_TIME,
                ValueType.NUMBER, R.string.tripcomputer_title_sunsettime,
                R.string.tripcomputer_title_long_sunsettime));
        mEntries.put(Keys.SUNRISE_TIME, new TripComputerValue(Keys.SUNRISE_TIME,
                ValueType.NUMBER, R.string.tripcomputer_title_sunrisetime,
                R.string.tripcomputer_title_long_sunrisetime));
        mEntries.put(Keys.HEART_RATE, new TripComputerValue(Keys.HEART_RATE,
                ValueType.NUMBER, R.string.tripcomputer_title_heart_rate,
                R.string.tripcomputer_title_long_heart_rate));
        mEntries.put(Keys.MINIMUM_HEART_RATE, new TripComputerValue(Keys.MINIMUM_HEART_RATE,
                ValueType.NUMBER, R.string.tripcomputer_title_minheart_rate,
                R.string.tripcomputer_title_long_minheart_rate));
        mEntries.put(Keys.MAXIMUM_HEART_RATE, new TripComputerValue(Keys.MAXIMUM_HEART_RATE,
                ValueType.NUMBER, R.string.tripcomputer_title_maxheart_rate,
                R.string.tripcomputer_title_long_maxheart_rate));
        mEntries.put(Keys.AVERAGE_HEART_RATE, new TripComputerValue(Keys.AVERAGE_HEART_RATE,
                ValueType.NUMBER, R.string.tripcomputer_title_avgheart_rate,
                R.string.tripcomputer_title_long_avgheart_rate));
        mEntries.put(Keys.HEART_RATE_ZONE, new TripComputerValue(Keys.HEART_RATE_ZONE,
                ValueType.NUMBER, R.string.tripcomputer_title_heart_rate_zone,
                R.string.tripcomputer_title_long_heart_rate_zone));
        mEntries.put(Keys.CADENCE, new TripComputerValue(Keys.CADENCE,
                ValueType.NUMBER, R.string.tripcomputer_title_cadence,
                R.string.tripcomputer_title_long_cadence));
        mEntries.put(Keys.MAXIMUM_CADENCE, new TripComputerValue(Keys.MAXIMUM_CADENCE,
                ValueType.NUMBER, R.string.tripcomputer_title_maxcadence,
                R.string.tripcomputer_title_long_maxcadence));
        mEntries.put(Keys.AVERAGE_CADENCE, new TripComputerValue(Keys.AVERAGE_CADENCE,
                ValueType.NUMBER, R.string.tripcomputer_title_avgcadence,
                R.string.tripcomputer_title_long_avgcadence));
        mEntries.put(Keys.ATMOSPHERIC_PRESSURE, new TripComputerValue(Keys.ATMOSPHERIC_PRESSURE,
                ValueType.NUMBER, R.string.tripcomputer_title_atmpressure,
                R.string.tripcomputer_title_long_atmpressure));
        mEntries.put(Keys.ENERGY_CONSUMPTION, new TripComputerValue(Keys.ENERGY_CONSUMPTION,
                ValueType.NUMBER, R.string.tripcomputer_title_energy_consumtion,
                R.string.tripcomputer_title_long_energy_consumtion));
        // Both battery entries pass one resource as short and long title, so either title shows
        // the same text.
        mEntries.put(Keys.BATTERY_ON_DEVICE_HRM, new TripComputerValue(Keys.BATTERY_ON_DEVICE_HRM,
                ValueType.NUMBER, R.string.tripcomputer_title_battery_on_device_hrm,
                R.string.tripcomputer_title_battery_on_device_hrm));
        mEntries.put(Keys.BATTERY_ON_DEVICE_SC, new TripComputerValue(Keys.BATTERY_ON_DEVICE_SC,
                ValueType.NUMBER, R.string.tripcomputer_title_battery_on_device_sc,
                R.string.tripcomputer_title_battery_on_device_sc));

		// Built with fresh TripComputerValue objects, so changing a title here leaves the general
		// table untouched.
		mTourEntries = new LinkedHashMap<String, TripComputerValue>();

		mTourEntries.put(Keys.ALTITUDE, new TripComputerValue(Keys.ALTITUDE,
				ValueType.NUMBER, R.string.tripcomputer_title_tour_altitudetotal));
		mTourEntries.put(Keys.DISTANCE_TO_DESTINATION, new TripComputerValue(
				Keys.DISTANCE_TO_DESTINATION, ValueType.NUMBER,
				R.string.tripcomputer_title_tour_length));
		mTourEntries.put(Keys.MAXIMUM_ALTITUDE, new TripComputerValue(
				Keys.MAXIMUM_ALTITUDE, ValueType.NUMBER,
				R.string.tripcomputer_title_tour_maxaltitude));
		mTourEntries.put(Keys.MINIMUM_ALTITUDE, new TripComputerValue(Keys.MINIMUM_ALTITUDE,
				ValueType.NUMBER, R.string.tripcomputer_title_tour_minaltitude));
		// REMAINING_TIME is only in the tour table, so
		// getTrackValueConfiguration(Keys.REMAINING_TIME) and
		// getTrack2ValueConfiguration(Keys.REMAINING_TIME) both return null.
		mTourEntries.put(Keys.REMAINING_TIME, new TripComputerValue(Keys.REMAINING_TIME,
				ValueType.NUMBER, R.string.tripcomputer_title_tour_duration));
		mTourEntries.put(Keys.TRAVELLED_ALTITUDE_DIFF, new TripComputerValue(
				Keys.TRAVELLED_ALTITUDE_DIFF, ValueType.NUMBER,
				R.string.tripcomputer_title_tour_altitudediff));
		mTourEntries.put(Keys.TRAVELLED_ALTITUDE_DIFF_UP, new TripComputerValue(
				Keys.TRAVELLED_ALTITUDE_DIFF_UP, ValueType.NUMBER,
				R.string.tripcomputer_title_tour_altitudeup));
		mTourEntries.put(Keys.TRAVELLED_ALTITUDE_DIFF_DOWN, new TripComputerValue(
				Keys.TRAVELLED_ALTITUDE_DIFF_DOWN, ValueType.NUMBER,
				R.string.tripcomputer_title_tour_altitudedown));

		// Mirrors the tour table entry by entry, except REMAINING_TIME, and reuses the tour title
		// resources.
		mTrackEntries = new LinkedHashMap<String, TripComputerValue>();

		mTrackEntries.put(Keys.ALTITUDE, new TripComputerValue(Keys.ALTITUDE,
				ValueType.NUMBER, R.string.tripcomputer_title_tour_altitudetotal));
		mTrackEntries.put(Keys.DISTANCE_TO_DESTINATION, new TripComputerValue(
				Keys.DISTANCE_TO_DESTINATION, ValueType.NUMBER,
				R.string.tripcomputer_title_tour_length));
		mTrackEntries.put(Keys.MAXIMUM_ALTITUDE, new TripComputerValue(
				Keys.MAXIMUM_ALTITUDE, ValueType.NUMBER,
				R.string.tripcomputer_title_tour_maxaltitude));
		mTrackEntries.put(Keys.MINIMUM_ALTITUDE, new TripComputerValue(Keys.MINIMUM_ALTITUDE,
				ValueType.NUMBER, R.string.tripcomputer_title_tour_minaltitude));
		mTrackEntries.put(Keys.TRAVELLED_ALTITUDE_DIFF, new TripComputerValue(
				Keys.TRAVELLED_ALTITUDE_DIFF, ValueType.NUMBER,
				R.string.tripcomputer_title_tour_altitudediff));
		mTrackEntries.put(Keys.TRAVELLED_ALTITUDE_DIFF_UP, new TripComputerValue(
				Keys.TRAVELLED_ALTITUDE_DIFF_UP, ValueType.NUMBER,
				R.string.tripcomputer_title_tour_altitudeup));
		mTrackEntries.put(Keys.TRAVELLED_ALTITUDE_DIFF_DOWN, new TripComputerValue(
				Keys.TRAVELLED_ALTITUDE_DIFF_DOWN, ValueType.NUMBER,
				R.string.tripcomputer_title_tour_altitudedown));

        // Iteration order here is distance, maximum heart rate, then minimum heart rate, following
        // the put sequence.
        mTrack2Entries = new LinkedHashMap<String, TripComputerValue>();

        mTrack2Entries.put(Keys.DISTANCE_TO_DESTINATION, new TripComputerValue(
                Keys.DISTANCE_TO_DESTINATION, ValueType.NUMBER,
                R.string.tripcomputer_title_tour_length));
        // Both heart-rate entries reuse the general table's title resources, so editing those
        // resources changes both tables.
        mTrack2Entries.put(Keys.MAXIMUM_HEART_RATE, new TripComputerValue(Keys.MAXIMUM_HEART_RATE,
                ValueType.NUMBER, R.string.tripcomputer_title_maxheart_rate,
                R.string.tripcomputer_title_long_maxheart_rate));
        mTrack2Entries.put(Keys.MINIMUM_HEART_RATE, new TripComputerValue(Keys.MINIMUM_HEART_RATE,
                ValueType.NUMBER, R.string.tripcomputer_title_minheart_rate,
                R.string.tripcomputer_title_long_minheart_rate));
    }

	/**
	 * Returns the static map itself, not a copy; all callers share the one instance, so a put or
	 * remove by one caller changes what every other caller and getValueConfiguration see.
	 */
	public static LinkedHashMap<String, TripComputerValue> getAllValueConfigurations() {
		return mEntries;
	}

    /**
     * Same sharing rule as the general table: the returned tour map is the live instance.
     */
    public static LinkedHashMap<String, TripComputerValue> getTourValueConfigurations() {
        return mTourEntries;
    }

    /**
     * Returns the live track map; changes made through it are seen by getTrackValueConfiguration.
     */
    public static LinkedHashMap<String, TripComputerValue> getTrackValueConfigurations() {
        return mTrackEntries;
    }

    /**
     * Returns the live second track map; changes made through it are seen by
     * getTrack2ValueConfiguration.
     */
    public static LinkedHashMap<String, TripComputerValue> getTrack2ValueConfigurations() {
        return mTrack2Entries;
    }

	/**
	 * Looks up by exact key string and returns null for unknown keys and for the four keys without
	 * a general entry, e.g. getValueConfiguration(Keys.POWER) is null. A null key also yields
	 * null, because LinkedHashMap accepts null in get.
	 */
	public static TripComputerValue getValueConfiguration(String key) {
		return mEntries.get(key);
	}

    /**
     * Returns null for any key outside the 8 tour keys, for example HEART_RATE.
     */
    public static TripComputerValue getTourValueConfiguration(String key) {
        return mTourEntries.get(key);
    }

    /**
     * Returns null for keys outside the 7 track keys, REMAINING_TIME among them.
     */
    public static TripComputerValue getTrackValueConfiguration(String key) {
        return mTrackEntries.get(key);
    }

    /**
     * Only DISTANCE_TO_DESTINATION, MAXIMUM_HEART_RATE and MINIMUM_HEART_RATE resolve here; every
     * other key gives null.
     */
    public static TripComputerValue getTrack2ValueConfiguration(String key) {
        return mTrack2Entries.get(key);
    }

    /**
     * Turns a raw reading into display text by choosing a Quantity type, and for some keys an
     * output format, then delegating to Quantity.Format. The caller must pass the boxed type that
     * the key's case casts to: Integer for int cases, Double for double cases, Date for arrival
     * and sun times, ILocation for positions. A wrong box throws ClassCastException, e.g. a Double
     * 120.0 for HEART_RATE, and a null value throws NullPointerException at the int and double
     * unboxing casts.
     */
    public static String getFormattedValue(String key, Object value) {

        // A switch on a String calls key.hashCode() first, so a null key throws
        // NullPointerException instead of reaching default.
        switch (key) {
            case TripComputerEntries.Keys.ALTITUDE:
                // Altitudes and altitude differences are ints formatted as AltitudeShort, while
                // distances are ints formatted as Length; e.g. Integer 350 for ALTITUDE becomes
                // Quantity.Format(350, AltitudeShort).
                return Quantity.Format((int)value, Quantity.Type.AltitudeShort);

            case TripComputerEntries.Keys.AVERAGE_SPEED:
                // Speeds are doubles formatted as Velocity, so an Integer passed for a speed fails
                // the cast even when it holds the same number.
                return Quantity.Format((double)value, Quantity.Type.Velocity);

            case TripComputerEntries.Keys.AVERAGE_SPEED_IN_MOVEMENT:
                return Quantity.Format((double)value, Quantity.Type.Velocity);

            case TripComputerEntries.Keys.CURRENT_SPEED:
                return Quantity.Format((double)value, Quantity.Type.Velocity);

            case TripComputerEntries.Keys.DESTINATION_GEO_POSITION:
                // Both position keys format an ILocation with "\n" as the separator argument,
                // matching their TEXT value type in the general table.
                return Quantity.Format((ILocation)value, Quantity.Type.GeoPosition, "\n");

            case TripComputerEntries.Keys.DISTANCE_TO_DESTINATION:
                return Quantity.Format((int)value, Quantity.Type.Length);

            case TripComputerEntries.Keys.GEO_POSITION:
                return Quantity.Format((ILocation)value, Quantity.Type.GeoPosition, "\n");

            case TripComputerEntries.Keys.GPS_ACCURACY:
                return Quantity.Format(0, Quantity.Type.Length);

            case TripComputerEntries.Keys.MAXIMUM_ALTITUDE:
                return Quantity.Format((int)value, Quantity.Type.AltitudeShort);

            case TripComputerEntries.Keys.MAXIMUM_SPEED:
                return Quantity.Format((double)value, Quantity.Type.Velocity);

            case TripComputerEntries.Keys.MINIMUM_ALTITUDE:
                return Quantity.Format((int)value, Quantity.Type.AltitudeShort);

            case TripComputerEntries.Keys.NEXT_DEST_DISTANCE:
                return Quantity.Format((int)value, Quantity.Type.Length);

            case TripComputerEntries.Keys.NEXT_DEST_REMAINING_TIME:
                // Times remaining to a destination use H_M_Major, while standstill, movement and
                // travelled times below use H_M_or_M_S; all of them are doubles of the TimeSpan
                // type.
                return Quantity.Format((double)value, Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_Major);

            case TripComputerEntries.Keys.NEXT_DEST_TIME_OF_ARRIVAL:
                // Arrival times and sunrise and sunset times are Date objects formatted as
                // PointInTime.
                return Quantity.Format((Date)value, Quantity.Type.PointInTime);

            case TripComputerEntries.Keys.PACE:
                // PACE, PACE_AVERAGE and POWER are formatted here even though no table holds a
                // configuration for them.
                return Quantity.Format((double)value, Quantity.Type.Pace);

            case TripComputerEntries.Keys.PACE_AVERAGE:
                return Quantity.Format((double)value, Quantity.Type.Pace);

            case TripComputerEntries.Keys.POWER:
                return Quantity.Format((double)value, Quantity.Type.Power);

            case TripComputerEntries.Keys.REMAINING_TIME:
                return Quantity.Format((double)value, Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_Major);

            case TripComputerEntries.Keys.STANDSTILL_TIME:
                return Quantity.Format((double)value, Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_or_M_S);

            case TripComputerEntries.Keys.TIME_IN_MOVEMENT:
                return Quantity.Format((double)value, Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_or_M_S);

            case TripComputerEntries.Keys.TIME_OF_ARRIVAL:
                return Quantity.Format((Date)value, Quantity.Type.PointInTime);

            case TripComputerEntries.Keys.TRAVELLED_ALTITUDE_DIFF:
                return Quantity.Format((int)value, Quantity.Type.AltitudeShort);

            case TripComputerEntries.Keys.TRAVELLED_ALTITUDE_DIFF_UP:
                return Quantity.Format((int)value, Quantity.Type.AltitudeShort);

            case TripComputerEntries.Keys.TRAVELLED_ALTITUDE_DIFF_DOWN:
                return Quantity.Format((int)value, Quantity.Type.AltitudeShort);

            case TripComputerEntries.Keys.TRAVELLED_DISTANCE:
                return Quantity.Format((int)value, Quantity.Type.Length);

            case TripComputerEntries.Keys.TRAVELLED_TIME:
                return Quantity.Format((double)value, Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_or_M_S);

            case TripComputerEntries.Keys.SUNSET_TIME:
                return Quantity.Format((Date)value, Quantity.Type.PointInTime);

            case TripComputerEntries.Keys.SUNRISE_TIME:
                return Quantity.Format((Date)value, Quantity.Type.PointInTime);

			case TripComputerEntries.Keys.HEART_RATE:
				// Heart-rate readings are ints formatted as Frequency with the Bpm output format;
				// cadence readings further down use Frequency with Rpm.
				return Quantity.Format((int)value, Quantity.Type.Frequency,Quantity.OutputFormat.Bpm);

            case TripComputerEntries.Keys.MINIMUM_HEART_RATE:
                return Quantity.Format((int)value, Quantity.Type.Frequency,Quantity.OutputFormat.Bpm);

            case TripComputerEntries.Keys.MAXIMUM_HEART_RATE:
                return Quantity.Format((int)value, Quantity.Type.Frequency,Quantity.OutputFormat.Bpm);

            case TripComputerEntries.Keys.AVERAGE_HEART_RATE:
                return Quantity.Format((int)value, Quantity.Type.Frequency,Quantity.OutputFormat.Bpm);

            case TripComputerEntries.Keys.HEART_RATE_ZONE:
                // The zone is a plain int formatted as Integer with no output format.
                return Quantity.Format((int)value, Quantity.Type.Integer);

            case TripComputerEntries.Keys.CADENCE:
                return Quantity.Format((int)value, Quantity.Type.Frequency, Quantity.OutputFormat.Rpm);

            case TripComputerEntries.Keys.AVERAGE_CADENCE:
                return Quantity.Format((int)value, Quantity.Type.Frequency, Quantity.OutputFormat.Rpm);

            case TripComputerEntries.Keys.MAXIMUM_CADENCE:
                return Quantity.Format((int)value, Quantity.Type.Frequency, Quantity.OutputFormat.Rpm);

            case TripComputerEntries.Keys.ATMOSPHERIC_PRESSURE:
                // Pressure is a double; energy consumption below is a double of Energy type with
                // the Kcal output format.
                return Quantity.Format((double)value, Quantity.Type.Pressure);

            case TripComputerEntries.Keys.ENERGY_CONSUMPTION:
                return Quantity.Format((double)value, Quantity.Type.Energy, Quantity.OutputFormat.Kcal);

            case TripComputerEntries.Keys.BATTERY_ON_DEVICE_HRM:
                // Battery levels are ints formatted as Integer with the Percent output format, for
                // both device keys.
                return Quantity.Format((int)value, Quantity.Type.Integer, Quantity.OutputFormat.Percent);

            case TripComputerEntries.Keys.BATTERY_ON_DEVICE_SC:
                return Quantity.Format((int)value, Quantity.Type.Integer, Quantity.OutputFormat.Percent);

            // Any key without a case, such as an unknown string, yields null, so callers must
            // handle a null display text.
            default:
                return null;
        }
    }

	/**
	 * Maps a key to the TripComputerUpdateEvent subclass that carries its readings. Each of the 40
	 * Keys constants has a case here, e.g. Keys.NEXT_DEST_TIME_OF_ARRIVAL ("NextDestETA") gives
	 * NextDestinationArrivalTimeUpdateEvent.class. A new key needs a case here as well as in
	 * getFormattedValue and a table entry before it works end to end.
	 */
	public static Class<? extends TripComputerUpdateEvent<?>> getEventType(String key) {

		// As in getFormattedValue, a null key throws NullPointerException here.
		switch (key) {
			case TripComputerEntries.Keys.ALTITUDE:
				return AltitudeUpdateEvent.class;

			case TripComputerEntries.Keys.AVERAGE_SPEED:
				return AverageSpeedUpdateEvent.class;

			case TripComputerEntries.Keys.AVERAGE_SPEED_IN_MOVEMENT:
				return AverageSpeedInMovementUpdateEvent.class;

			case TripComputerEntries.Keys.CURRENT_SPEED:
				return CurrentSpeedUpdateEvent.class;

			case TripComputerEntries.Keys.DESTINATION_GEO_POSITION:
				return DestinationGeoPositionUpdateEvent.class;

			case TripComputerEntries.Keys.DISTANCE_TO_DESTINATION:
				return DistanceToDestinationUpdateEvent.class;

			case TripComputerEntries.Keys.GEO_POSITION:
				return GeoPositionUpdateEvent.class;

            case TripComputerEntries.Keys.GPS_ACCURACY:
                return GpsAccuracyUpdateEvent.class;

			case TripComputerEntries.Keys.MAXIMUM_ALTITUDE:
				return MaximumAltitudeUpdateEvent.class;

			case TripComputerEntries.Keys.MAXIMUM_SPEED:
				return MaximumSpeedUpdateEvent.class;

			case TripComputerEntries.Keys.MINIMUM_ALTITUDE:
				return MinimumAltitudeUpdateEvent.class;

			case TripComputerEntries.Keys.NEXT_DEST_DISTANCE:
				return NextDestinationDistanceUpdateEvent.class;

			case TripComputerEntries.Keys.NEXT_DEST_REMAINING_TIME:
				return NextDestinationRemainingTimeUpdateEvent.class;

			case TripComputerEntries.Keys.NEXT_DEST_TIME_OF_ARRIVAL:
				return NextDestinationArrivalTimeUpdateEvent.class;

            case TripComputerEntries.Keys.PACE:
                return PaceUpdateEvent.class;

            case TripComputerEntries.Keys.PACE_AVERAGE:
                return PaceAverageUpdateEvent.class;

            case TripComputerEntries.Keys.POWER:
                return PowerUpdateEvent.class;

			case TripComputerEntries.Keys.REMAINING_TIME:
				return RemainingTimeUpdateEvent.class;

			case TripComputerEntries.Keys.STANDSTILL_TIME:
				return StandStillTimeUpdateEvent.class;

			case TripComputerEntries.Keys.TIME_IN_MOVEMENT:
				return TimeInMovementUpdateEvent.class;

			case TripComputerEntries.Keys.TIME_OF_ARRIVAL:
				return TimeOfArrivalUpdateEvent.class;

			case TripComputerEntries.Keys.TRAVELLED_ALTITUDE_DIFF:
				return TravelledAltitudeDiffUpdateEvent.class;

			case TripComputerEntries.Keys.TRAVELLED_ALTITUDE_DIFF_UP:
				return TravelledAltitudeDiffUpUpdateEvent.class;

			case TripComputerEntries.Keys.TRAVELLED_ALTITUDE_DIFF_DOWN:
				return TravelledAltitudeDiffDownUpdateEvent.class;

			case TripComputerEntries.Keys.TRAVELLED_DISTANCE:
				return TravelledDistanceUpdateEvent.class;

			case TripComputerEntries.Keys.TRAVELLED_TIME:
				return TravelledTimeUpdateEvent.class;

			case TripComputerEntries.Keys.SUNSET_TIME:
				return TimeOfSunsetUpdateEvent.class;

			case TripComputerEntries.Keys.SUNRISE_TIME:
				return TimeOfSunriseUpdateEvent.class;

			case TripComputerEntries.Keys.HEART_RATE:
				return HeartRateUpdateEvent.class;

            case TripComputerEntries.Keys.MINIMUM_HEART_RATE:
                return MinimumHeartRateUpdateEvent.class;

            case TripComputerEntries.Keys.MAXIMUM_HEART_RATE:
                return MaximumHeartRateUpdateEvent.class;

            case TripComputerEntries.Keys.AVERAGE_HEART_RATE:
                return AverageHeartRateUpdateEvent.class;

            case TripComputerEntries.Keys.HEART_RATE_ZONE:
                return HeartRateZoneUpdateEvent.class;

            case TripComputerEntries.Keys.CADENCE:
                return CadenceUpdateEvent.class;

            case TripComputerEntries.Keys.AVERAGE_CADENCE:
                return AverageCadenceUpdateEvent.class;

            case TripComputerEntries.Keys.MAXIMUM_CADENCE:
                return MaximumCadenceUpdateEvent.class;

            case TripComputerEntries.Keys.ATMOSPHERIC_PRESSURE:
                return AtmosphericPressureUpdateEvent.class;

            case TripComputerEntries.Keys.ENERGY_CONSUMPTION:
                return EnergyConsumptionUpdateEvent.class;

            // Case order has no effect on the result; SC comes before HRM here while the general
            // table puts HRM first.
            case TripComputerEntries.Keys.BATTERY_ON_DEVICE_SC:
                return BatteryLevelDeviceSCUpdateEvent.class;

            case TripComputerEntries.Keys.BATTERY_ON_DEVICE_HRM:
                return BatteryLevelDeviceHRMUpdateEvent.class;

			// Unknown keys give null rather than an exception, so a caller that uses the result as
			// an event type must check for null.
			default:
				return null;
		}
	}
}
