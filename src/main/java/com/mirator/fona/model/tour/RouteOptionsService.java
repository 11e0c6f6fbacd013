/*
 * Turns a stored user profile into the option objects that route calculation, guidance and track
 * handling take as input. A UserProfile holds a profile type, an optimization setting, a speed
 * profile name and a RouteAvoidTypes list that maps way types to flags, and setUserProfileDefaults
 * fills all of these at once. getRouteCalcOptions builds base cost tables from ApplicationDefaults
 * arrays through MalusSettings, SpeedSettings and RadiusPerNetwork and passes them to a new
 * RouteCalcOptions. It then adjusts penalties from the avoid flags, using setters and the array
 * returned by getMalusNS, and later checks override earlier ones. The remaining getters wrap
 * ApplicationDefaults values and add only the caller's per-call arguments.
 */
package com.mirator.fona.model.tour;

import com.mirator.fona.model.preferences.ApplicationDefaults;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.userapi.common.KindOfDestination;
import com.mirator.userapi.common.LoadGpxTrackOptions;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.common.TourBearingOptions;
import com.mirator.userapi.common.TourGuidanceOptions;
import com.mirator.userapi.common.TrackBearingOptions;
import com.mirator.userapi.common.TrackRoutingOptions;
import com.mirator.userapi.outmsg.Maneuver.FerryType;
import com.mirator.userapi.outmsg.Maneuver.NonstreetType;
import com.mirator.userapi.outmsg.Maneuver.Surface;
import com.mirator.userapi.outmsg.Maneuver.TrailType;

import java.util.ArrayList;

import timber.log.Timber;

import static com.mirator.userapi.outmsg.Maneuver.FerryType.FT_CAR;
import static com.mirator.userapi.outmsg.Maneuver.FerryType.FT_PASSENGER;
import static com.mirator.userapi.outmsg.Maneuver.FerryType.FT_RESERVED2;
import static com.mirator.userapi.outmsg.Maneuver.FerryType.FT_RESERVED3;
import static com.mirator.userapi.outmsg.Maneuver.NonstreetType.BIKE_AND_PED;
import static com.mirator.userapi.outmsg.Maneuver.NonstreetType.BYPATH;
import static com.mirator.userapi.outmsg.Maneuver.NonstreetType.HIKING_TRAIL;
import static com.mirator.userapi.outmsg.Maneuver.NonstreetType.PED_TRAIL;
import static com.mirator.userapi.outmsg.Maneuver.NonstreetType.PLAY_STREET;
import static com.mirator.userapi.outmsg.Maneuver.NonstreetType.RAIL_FERRY;
import static com.mirator.userapi.outmsg.Maneuver.NonstreetType.SHIP_FERRY;
import static com.mirator.userapi.outmsg.Maneuver.NonstreetType.TRACK_EXTENSION;
import static com.mirator.userapi.outmsg.Maneuver.Surface.SURFACE_ASPHALTIC;
import static com.mirator.userapi.outmsg.Maneuver.Surface.SURFACE_DIRT;
import static com.mirator.userapi.outmsg.Maneuver.Surface.SURFACE_SOLID;
import static com.mirator.userapi.outmsg.Maneuver.Surface.SURFACE_UNKNOWN;
import static com.mirator.userapi.outmsg.Maneuver.TrailType.TRAIL_FIXED_ROPE;
import static com.mirator.userapi.outmsg.Maneuver.TrailType.TRAIL_RESERVED2;
import static com.mirator.userapi.outmsg.Maneuver.TrailType.TRAIL_RESERVED3;
import static com.mirator.userapi.outmsg.Maneuver.TrailType.TRAIL_STAIRS;

/**
 * Holds one ApplicationDefaults to read from and one RouteAvoidTypes list of its own.
 * MalusSettings, SpeedSettings and RadiusPerNetwork are non-static inner classes, so they can only
 * be created through an instance of this service, which is how getRouteCalcOptions creates them.
 */
public class RouteOptionsService {
	
	// Malus value that excludes a way type (RouteFlag.NoUse).
	private static final int NO_USE = -1;
	
	/**
	 * Only setDefault writes this list here. getRouteCalcOptions reads every avoid flag from the
	 * UserProfile passed to it, not from this list.
	 */
	private RouteAvoidTypes mRouteAvoidTypes = new RouteAvoidTypes();
	/**
	 * Source of every default table, cost factor, radius, guidance value and track value read
	 * below. The constructor sets it once and each getter reads it again on every call.
	 */
	private ApplicationDefaults mApplicationDefaults;
	
	/**
	 * Stores the reference without checking it, so a null argument only fails later, with a
	 * NullPointerException, when a getter first calls into it.
	 */
	public RouteOptionsService( ApplicationDefaults applicationDefaults) {
		mApplicationDefaults	= applicationDefaults;
	}
	
	/**
	 * Rebuilds the service's own avoid list for a road user chosen by ordinal rather than by
	 * constant, so each case depends on the declaration order of RouteCalcOptions.RoadUser.
	 * Ordinals 3 and 4, and the pair 1 and 2, each clear the list and add a fixed set. Any other
	 * ordinal, including 0, leaves the list exactly as it was. A null road user throws
	 * NullPointerException at ordinal() before anything changes.
	 */
	public void setDefault(RouteCalcOptions.RoadUser roadUser)
	{
		// Dispatches on the ordinal of the road user.
		switch (roadUser.ordinal())
		{
		// Every entry in this set is Use, so the resulting list asks to avoid nothing and only
		// records which types exist.
		case 3:
			mRouteAvoidTypes.clear();
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.HikingTrails, RouteFlag.Use));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.Bypaths, RouteFlag.Use));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.Ferries, RouteFlag.Use));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.Tunnels, RouteFlag.Use));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.Steps, RouteFlag.Use));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.FixedRopeRoutes, RouteFlag.Use));
			break;
		// This is the only set here that mixes all three levels: Use for most types, Avoid for
		// hiking trails, fixed rope routes and road change, and NoUse for bypaths and against
		// one-way.
		case 4:
			mRouteAvoidTypes.clear();
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.BicyclePaths, RouteFlag.Use));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.HikingTrails, RouteFlag.Avoid));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.ExtremeSlopeDown, RouteFlag.Use));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.CarRoads, RouteFlag.Use));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.FixedRopeRoutes, RouteFlag.Avoid));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.Ferries, RouteFlag.Use));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.Tunnels, RouteFlag.Use));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.Bypaths, RouteFlag.NoUse));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.RoadChange, RouteFlag.Avoid));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.AgainstOneWay, RouteFlag.NoUse));
			break;
		// Ordinals 1 and 2 share one list. RoadChange starts at Avoid here, while the Car and
		// MotorBike presets in RouteAvoidTypes.setDefaults give it Use.
		case 1:
		case 2:
			mRouteAvoidTypes.clear();
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.Highways, RouteFlag.Use));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.Toll, RouteFlag.Use));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.Ferries, RouteFlag.Use));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.Tunnels, RouteFlag.Use));
			mRouteAvoidTypes.add(new RouteAvoidType(RouteAvoidTypeEnum.RoadChange, RouteFlag.Avoid));
			break;
		// An unmatched ordinal neither clears nor logs, so a list built by an earlier call stays
		// in place.
		default:
			break;
		}
	}
	
	/**
	 * Holds one speed profile name as a plain string. setSpeedProfileDefault picks from these
	 * constants, but setSpeedProfile stores any string, including null, without checking it
	 * against them.
	 */
	public static class SpeedProfile
	{
		public static final String speedProfileMotorBike = "MOTORBIKE";
		public static final String speedProfileCar = "CAR";
		public static final String speedProfileBike1 = "BIKE_1";
		public static final String speedProfileBike2 = "BIKE_2";
		public static final String speedProfileBike3 = "BIKE_3";
		public static final String speedProfileBike4 = "BIKE_4";
		public static final String speedProfileBike5 = "BIKE_5";
		public static final String speedProfileBike6 = "BIKE_6";
		public static final String speedProfileSpedelec = "SPEDELEC";
		public static final String speedProfilePedelec = "PEDELEC";
		
		/**
		 * Six pedestrian and six bicycle levels are declared, but setSpeedProfileDefault only
		 * picks PED_2, BIKE_2 and BIKE_4 among them. The other levels can be reached only through
		 * setSpeedProfile.
		 */
		public static final String speedProfilePed1= "PED_1";
		public static final String speedProfilePed2= "PED_2";
		public static final String speedProfilePed3= "PED_3";
		public static final String speedProfilePed4= "PED_4";
		public static final String speedProfilePed5= "PED_5";
		public static final String speedProfilePed6= "PED_6";
		
		
		
		/**
		 * Null until setSpeedProfileDefault or setSpeedProfile runs, because UserProfile's
		 * constructor creates a SpeedProfile without setting a name.
		 */
		String mSpeedProfile;
		
		public String getSpeedProfile() {
			return mSpeedProfile;
		}
		public void setSpeedProfile(String value) {
			this.mSpeedProfile = value;
		}
		/**
		 * Maps a profile type to a name through a chain of equality checks, so every type not
		 * named here falls to BIKE_2. That covers CityBike, TouringBike, MountainBike, Bearing and
		 * even a null argument, which raises no exception here. For example, RacingBike gets
		 * BIKE_4 and Pedestrian gets PED_2.
		 */
		public void setSpeedProfileDefault(UserProfileType profileType)
		{
			if (profileType == UserProfileType.Car)
				mSpeedProfile = speedProfileCar;
			else if (profileType == UserProfileType.MotorBike)
				mSpeedProfile = speedProfileMotorBike;
			else if (profileType == UserProfileType.SpedelecBike)
				mSpeedProfile = speedProfileSpedelec;
			else if (profileType == UserProfileType.PedelecBike)
				mSpeedProfile = speedProfilePedelec;
			else if (profileType == UserProfileType.Pedestrian)
				mSpeedProfile = speedProfilePed2;
			else if (profileType == UserProfileType.RacingBike)
				mSpeedProfile = speedProfileBike4;
			else 
				mSpeedProfile = speedProfileBike2;
		}
	}
	/**
	 * Wraps a single optimization value so that UserProfile can expose it through its own getter
	 * and setter. The value is null until it is set, and setUserProfileDefaults always sets it to
	 * Short.
	 */
	static public class RouteOptimization
	{
		private RouteOptimizationEnum mOptimizationSetting;

		public RouteOptimizationEnum getRouteOptimizationSetting() {
			return mOptimizationSetting;
		}
		public void setOptimizationSetting(RouteOptimizationEnum value) {
			this.mOptimizationSetting = value;
		}
	}
	
	/**
	 * getRoadUser folds these ten types into road users: the six bicycle types become BICYCLE,
	 * Pedestrian becomes PEDESTRIAN, Bearing becomes ANY, and Car and MotorBike map to their own
	 * values. TouringBike and PedelecBike have no case in the flag switch of getRouteCalcOptions,
	 * so they run its default branch together with Bearing.
	 */
	public static enum UserProfileType {
		CityBike,
		TouringBike,
		MountainBike,
		RacingBike,
		SpedelecBike,
		PedelecBike,
		Pedestrian,
		Bearing,
		Car,
		MotorBike;
	}
	
	/**
	 * Short is what setUserProfileDefaults picks. Several bicycle and pedestrian penalties below
	 * take the higher of two values when Short is set, such as 15 instead of 8 or 10 instead of 5.
	 * For other road users, Plane and Hilly decide whether hilly or even roads get a penalty of 5.
	 */
	public static enum RouteOptimizationEnum {
		Plane,
		Hilly,
		Short;
	}
	
	/**
	 * Four levels per way type. getRouteCalcOptions turns NoUse into the -1 exclusion value and
	 * Avoid into a positive penalty such as 20, 30, 40, 50 or 750, depending on the way type. Use
	 * either zeroes a penalty or leaves the default. Prefer is acted on only for pedestrian fixed
	 * rope routes and hiking trails, and setDefaults never assigns it.
	 */
	public static enum RouteFlag
	{
		NoUse,
		Avoid,
		Use,
		Prefer
	}
	
	/**
	 * These are the keys of a RouteAvoidTypes list. Steps has no branch anywhere in
	 * getRouteCalcOptions, so its flag changes nothing in the options built there, and
	 * FixedRopeRoutes matters there only for pedestrians with Prefer.
	 */
	public static enum RouteAvoidTypeEnum
	{
		Ferries,
		Tunnels,
		Highways,
		Toll,
		HikingTrails,
		Bypaths,
		FixedRopeRoutes,
		Steps,
		BicyclePaths,
		CarRoads,
		ExtremeSlopeDown,
		AgainstOneWay,
		RoadChange,			
		UnpavedRoads,
	}

	/**
	 * A mutable pair of way type and flag. RouteAvoidTypes.setFlag changes the flag in place, so
	 * every holder of the same list, or of the same entry, sees the change.
	 */
	static public class RouteAvoidType
	{
		RouteAvoidTypeEnum mType;
		RouteFlag mFlag;

		public RouteAvoidType(RouteAvoidTypeEnum type, RouteFlag flag) {
			super();
			mType = type;
			mFlag = flag;
		}
		public RouteAvoidTypeEnum getType() {
			return mType;
		}
		public void setType(RouteAvoidTypeEnum type) {
			this.mType = type;
		}
		public RouteFlag getFlag() {
			return mFlag;
		}
		public void setFlag(RouteFlag flag) {
			this.mFlag = flag;
		}
	}
	
	/**
	 * An ArrayList used as a small map from way type to flag and searched linearly. Nothing
	 * prevents two entries for the same type; both lookups then act only on the first of them.
	 * Because it is a plain ArrayList, callers can also add or remove entries directly, bypassing
	 * setFlag.
	 */
	static public class RouteAvoidTypes extends ArrayList<RouteAvoidType> {

		private static final long serialVersionUID = 1L;

		public RouteAvoidTypes() {
			super();
		}

		/**
		 * Returns the flag of the first entry with a matching type, or null when the list has
		 * none. Callers compare the result with ==, so a missing type matches no flag and every
		 * branch guarded by it is skipped. For example, a Car list has no CarRoads entry, so
		 * getFlag(CarRoads) returns null.
		 */
		public RouteFlag getFlag(RouteAvoidTypeEnum type) {
			for (int i = 0; i < this.size(); i++) {
				RouteAvoidType ra = this.get(i);
				if (ra.mType == type)
					return ra.getFlag();
			}
			return null;
		}

		/**
		 * Changes the first matching entry and returns true. When the type is absent it adds
		 * nothing and returns false, so this method cannot set a flag for a type that the
		 * profile's preset does not list.
		 */
		public boolean setFlag(RouteAvoidTypeEnum type, RouteFlag routeFlag) {
			for (int i = 0; i < this.size(); i++) {
				RouteAvoidType ra = this.get(i);
				if (type == ra.getType()) {
					ra.setFlag(routeFlag);
					return true;
				}
			}
			return false;
		}

		/**
		 * Replaces the whole list with the preset for a profile type. The list is cleared first,
		 * then the entries for that type are added, and then Ferries and Tunnels with Use are
		 * appended for every type. A null type throws NullPointerException at the switch, after
		 * the list has already been cleared, which leaves it empty.
		 */
		public void setDefaults(UserProfileType userProfileType)
		{
			this.clear();
			switch (userProfileType){
			// CityBike and TouringBike differ only in CarRoads and RoadChange, which CityBike sets
			// to Use. The CityBike branch of getRouteCalcOptions has no case for HikingTrails
			// Avoid or Bypaths NoUse, so those two defaults leave the base table as it is, and
			// only the UnpavedRoads NoUse block reshapes those rows.
			case CityBike:
					this.add(new RouteAvoidType(RouteAvoidTypeEnum.BicyclePaths,  RouteFlag.Use));
					this.add(new RouteAvoidType(RouteAvoidTypeEnum.HikingTrails, RouteFlag.Avoid));
					this.add(new RouteAvoidType(RouteAvoidTypeEnum.CarRoads, RouteFlag.Use));
					this.add(new RouteAvoidType(RouteAvoidTypeEnum.Bypaths,  RouteFlag.NoUse));
					this.add(new RouteAvoidType(RouteAvoidTypeEnum.UnpavedRoads,  RouteFlag.NoUse));
					this.add(new RouteAvoidType(RouteAvoidTypeEnum.ExtremeSlopeDown,  RouteFlag.Use));
					this.add(new RouteAvoidType(RouteAvoidTypeEnum.RoadChange,  RouteFlag.Use));
					this.add(new RouteAvoidType(RouteAvoidTypeEnum.AgainstOneWay,  RouteFlag.NoUse));
					this.add(new RouteAvoidType(RouteAvoidTypeEnum.FixedRopeRoutes,  RouteFlag.NoUse));
					this.add(new RouteAvoidType(RouteAvoidTypeEnum.Steps,  RouteFlag.NoUse));
				break;
			// Touring and pedelec profiles share this preset. Neither type has its own case in
			// getRouteCalcOptions, so both run the default branch there.
			case TouringBike:
			case PedelecBike:
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.BicyclePaths,  RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.HikingTrails, RouteFlag.Avoid));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.CarRoads, RouteFlag.Avoid));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.Bypaths,  RouteFlag.NoUse));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.UnpavedRoads,  RouteFlag.NoUse));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.ExtremeSlopeDown,  RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.RoadChange,  RouteFlag.Avoid));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.AgainstOneWay,  RouteFlag.NoUse));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.FixedRopeRoutes,  RouteFlag.NoUse));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.Steps,  RouteFlag.NoUse));
				break;
			// Mountain bikes get Use on hiking trails, bypaths and unpaved roads.
			// getRouteCalcOptions then zeroes all three of those non-street rows for them unless
			// the flags are changed.
			case MountainBike:
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.BicyclePaths,  RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.HikingTrails, RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.CarRoads, RouteFlag.Avoid));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.Bypaths,  RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.UnpavedRoads,  RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.ExtremeSlopeDown,  RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.RoadChange,  RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.AgainstOneWay,  RouteFlag.NoUse));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.FixedRopeRoutes,  RouteFlag.NoUse));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.Steps,  RouteFlag.NoUse));
				break;
			// Racing bikes get NoUse on bicycle paths and hiking trails. RoadChange Avoid keeps
			// the 750 that MalusSettings already gives RacingBike, because the racing branch of
			// getRouteCalcOptions reacts only to RoadChange Use.
			case RacingBike:
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.BicyclePaths,  RouteFlag.NoUse));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.HikingTrails, RouteFlag.NoUse));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.CarRoads, RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.Bypaths,  RouteFlag.NoUse));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.UnpavedRoads,  RouteFlag.NoUse));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.ExtremeSlopeDown,  RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.RoadChange,  RouteFlag.Avoid));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.AgainstOneWay,  RouteFlag.NoUse));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.FixedRopeRoutes,  RouteFlag.NoUse));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.Steps,  RouteFlag.NoUse));
				break;
			// These four entries, together with the Ferries and Tunnels entries appended after the
			// switch, are exactly the six types that isVisible shows for a spedelec.
			case SpedelecBike:
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.Toll, RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.RoadChange, RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.CarRoads, RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.ExtremeSlopeDown,  RouteFlag.Use));
				break;
			// Every entry except FixedRopeRoutes is Use. isVisible shows only HikingTrails,
			// Bypaths, Ferries, Tunnels and FixedRopeRoutes to pedestrians, so the other entries
			// are kept but stay hidden.
			case Pedestrian:
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.BicyclePaths,  RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.HikingTrails, RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.CarRoads, RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.Bypaths,  RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.UnpavedRoads,  RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.ExtremeSlopeDown,  RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.RoadChange,  RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.AgainstOneWay,  RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.FixedRopeRoutes,  RouteFlag.Avoid));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.Steps,  RouteFlag.Use));
				break;
			// No preset entries, so a Bearing list holds only the Ferries and Tunnels entries
			// appended below.
			case Bearing:
				break;
			// Together with the two appended entries, these match the five types that isVisible
			// shows for cars and motorbikes.
			case Car:
			case MotorBike:
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.Highways, RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.Toll, RouteFlag.Use));
				this.add(new RouteAvoidType(RouteAvoidTypeEnum.RoadChange, RouteFlag.Use));
				break;
			// All ten types have a case, so this branch runs only for a constant that lacks one.
			// It logs and then still appends Ferries and Tunnels.
			default:
				Timber.e("Error unknown user profile!");
				break;
			}
			// Appended after the switch for every type, so Ferries and Tunnels are always the last
			// two entries, even for Bearing and for an unknown type.
			this.add(new RouteAvoidType(RouteAvoidTypeEnum.Ferries,  RouteFlag.Use));
			this.add(new RouteAvoidType(RouteAvoidTypeEnum.Tunnels,  RouteFlag.Use));
		}
		
		/**
		 * Tells whether an avoid type is shown for the given profile.
		 * @param userProfileType Needed to distinguish between bicycle types.
		 */
		
		public boolean isVisible(UserProfile userProfile, RouteAvoidType avoidType, UserProfileType userProfileType)
    	{
    		// Starts as visible and turns false when the type is outside the allowed set for the
    		// profile's road user. The road user comes from userProfile; the separate
    		// userProfileType only matters inside BICYCLE, where it singles out SpedelecBike. A
    		// road user without a case, such as ANY from a Bearing profile, hides every type.
    		boolean bReturn = true;
    		switch (userProfile.getRoadUser()) {
			case PEDESTRIAN:
				if (!(avoidType.getType() == RouteAvoidTypeEnum.HikingTrails
				|| avoidType.getType() == RouteAvoidTypeEnum.Bypaths
				|| avoidType.getType() == RouteAvoidTypeEnum.Ferries
				|| avoidType.getType() == RouteAvoidTypeEnum.Tunnels
				|| avoidType.getType() == RouteAvoidTypeEnum.FixedRopeRoutes))
					bReturn = false;
				break;
			case BICYCLE:
				// The special case of spedelec.
				if (userProfileType == UserProfileType.SpedelecBike)
				{
					// A spedelec shows the car-like Toll and RoadChange together with CarRoads,
					// ExtremeSlopeDown, Ferries and Tunnels, which are the same six types its
					// preset contains.
					if (!( 	avoidType.getType() == RouteAvoidTypeEnum.Ferries
						|| 	avoidType.getType() == RouteAvoidTypeEnum.Tunnels
						||	avoidType.getType() == RouteAvoidTypeEnum.ExtremeSlopeDown
						||	avoidType.getType() == RouteAvoidTypeEnum.Toll
						||	avoidType.getType() == RouteAvoidTypeEnum.RoadChange
						||  avoidType.getType() == RouteAvoidTypeEnum.CarRoads
							))
						bReturn = false;
				}
				else // Bicycle types that are not spedelec.
				{
					// Other bicycles see ten types. FixedRopeRoutes, Steps, Highways and Toll stay
					// hidden even when the preset lists them, as the city and touring presets do
					// for fixed rope routes and steps.
					if (!(avoidType.getType() == RouteAvoidTypeEnum.BicyclePaths
							|| avoidType.getType() == RouteAvoidTypeEnum.CarRoads
							|| avoidType.getType() == RouteAvoidTypeEnum.UnpavedRoads
							|| avoidType.getType() == RouteAvoidTypeEnum.ExtremeSlopeDown
							|| avoidType.getType() == RouteAvoidTypeEnum.RoadChange
							|| avoidType.getType() == RouteAvoidTypeEnum.AgainstOneWay
							|| avoidType.getType() == RouteAvoidTypeEnum.Ferries
							|| avoidType.getType() == RouteAvoidTypeEnum.Tunnels
							|| avoidType.getType() == RouteAvoidTypeEnum.Bypaths
							|| avoidType.getType() == RouteAvoidTypeEnum.HikingTrails))
						bReturn = false;
				}
				break;
			case CAR:
			case MOTORBIKE:
				// Cars and motorbikes share one set of five visible types.
				if (!(avoidType.getType() == RouteAvoidTypeEnum.Ferries
				|| 	avoidType.getType() == RouteAvoidTypeEnum.Tunnels
				||	avoidType.getType() == RouteAvoidTypeEnum.Highways
				||	avoidType.getType() == RouteAvoidTypeEnum.Toll
				||	avoidType.getType() == RouteAvoidTypeEnum.RoadChange
					))
					bReturn = false;
				break;

			default:
				// Reached by ANY and by any other road user without a case, so nothing is shown
				// for them.
				bReturn = false;
				break;
			}
    		return bReturn;
    	}
	}
	
	/**
	 * Aggregates the four per-profile settings. The constructor creates the parts but leaves the
	 * type null, and setUserProfileDefaults is the only writer of the type. It must therefore run
	 * before getUserProfileName or getRoadUser, which switch on the type and throw
	 * NullPointerException when it is null.
	 */
	static public class UserProfile
	{
		private UserProfileType mUserProfileType;
		private RouteOptimization mRouteOptimization;
		private SpeedProfile mSpeedProfile;
		private RouteAvoidTypes mRouteAvoidTypes;
		
		public UserProfile()
        {
			super();
			// The parts exist from construction on, so the getters return objects even before
			// setUserProfileDefaults runs. At that point the avoid list is empty and the
			// optimization and speed name are still null.
			mRouteOptimization = new RouteOptimization();
			mSpeedProfile = new SpeedProfile();
			mRouteAvoidTypes  = new RouteAvoidTypes();
        }
		
		/**
		 * Resets every part at once: the type is stored, the optimization is forced to Short
		 * whatever it was, the speed name is derived from the type, and the avoid list is rebuilt.
		 * The avoid list object is reused and cleared rather than replaced, so anyone holding it
		 * sees the new entries.
		 */
		public void setUserProfileDefaults(UserProfileType newUserProfileType)
        {
			mUserProfileType = newUserProfileType;
			mRouteOptimization.setOptimizationSetting(RouteOptimizationEnum.Short);
			mSpeedProfile.setSpeedProfileDefault(newUserProfileType);
			mRouteAvoidTypes.setDefaults(newUserProfileType);
        }

		public UserProfileType getUserProfileType() {
			return mUserProfileType;
		}

		/**
		 * Returns a display name chosen by a switch. Each text equals the constant's own name, and
		 * TouringBike also serves as the fallback. A fresh String is built on each call, so
		 * results must be compared with equals, not ==.
		 */
		public final String getUserProfileName()
		{
			String name;
			switch (mUserProfileType)
			{
			case CityBike:
				name = new String ("CityBike");
				break;
			case MountainBike:
				name = new String ("MountainBike");
				break;
			case RacingBike:
				name = new String ("RacingBike");
				break;
			case Pedestrian:
				name = new String ("Pedestrian");
				break;
			case SpedelecBike:
				name = new String ("SpedelecBike");
				break;
			case PedelecBike:
				name = new String ("PedelecBike");
				break;
			case Bearing:
				name = new String ("Bearing");
				break;
			case Car:
				name = new String ("Car");
				break;
			case MotorBike:
				name = new String ("MotorBike");
				break;
			case TouringBike:	// The default.
			default:
				name = new String ("TouringBike");
				break;

			}
			return name;
		}
		
		/**
		 * Delegates to the wrapped RouteOptimization, so the result is null until a value is set.
		 */
		public RouteOptimizationEnum getRouteOptimizationSetting() {
			return mRouteOptimization.getRouteOptimizationSetting();
		}
		public void setRouteOptimization(RouteOptimizationEnum value) {
			this.mRouteOptimization.setOptimizationSetting(value);
		}
		public SpeedProfile getSpeedProfile() {
			return mSpeedProfile;
		}
		/**
		 * Replaces the object. Later calls to setSpeedProfile(String) write into the new object,
		 * and a SpeedProfile obtained earlier from getSpeedProfile is no longer part of this
		 * profile.
		 */
		public void setSpeedProfile(SpeedProfile mSpeedProfile) {
			this.mSpeedProfile = mSpeedProfile;
		}
		/**
		 * Changes the name inside the current SpeedProfile object rather than replacing it, so
		 * earlier holders of that object see the new name.
		 */
		public void setSpeedProfile (String value)
		{
			this.mSpeedProfile.setSpeedProfile(value);
		}
		public RouteAvoidTypes getRouteAvoidTypes() {
			return mRouteAvoidTypes;
		}
		/**
		 * Swapping the list changes what getRouteCalcOptions reads. A null list makes every flag
		 * lookup there throw NullPointerException.
		 */
		public void setRouteAvoidTypes(RouteAvoidTypes mRouteAvoidTypes) {
			this.mRouteAvoidTypes = mRouteAvoidTypes;
		}
	
		/**
		 * Used by isVisible and by getRouteCalcOptions to choose radii, the RouteCalcOptions road
		 * user and the cost branch. Bearing maps to ANY, which takes the non-bicycle cost branch.
		 */
		public RouteCalcOptions.RoadUser getRoadUser()
	    {
			switch (mUserProfileType)
			{
			case CityBike:
				return RouteCalcOptions.RoadUser.BICYCLE;
			case MountainBike:
				return RouteCalcOptions.RoadUser.BICYCLE;
			case RacingBike:
				return RouteCalcOptions.RoadUser.BICYCLE;
			case Pedestrian:
				return RouteCalcOptions.RoadUser.PEDESTRIAN;
			case SpedelecBike:
				return RouteCalcOptions.RoadUser.BICYCLE;
			case PedelecBike:
				return RouteCalcOptions.RoadUser.BICYCLE;
			case Bearing:
				return RouteCalcOptions.RoadUser.ANY;
			case Car:
				return RouteCalcOptions.RoadUser.CAR;
			case MotorBike:
				return RouteCalcOptions.RoadUser.MOTORBIKE;
			case TouringBike:	// The default
			default:
				return RouteCalcOptions.RoadUser.BICYCLE;
			}		
	    }
	}
	
	/**
	 * Collects the base penalties and cost factors for one profile type before they are passed to
	 * RouteCalcOptions. As a non-static inner class it can only be created through a
	 * RouteOptionsService instance. All fields are public, and getRouteCalcOptions overwrites both
	 * cost factors right after construction.
	 */
	public class MalusSettings
   	{
   		public int mCostFactorLength;
   		public int mCostFactorTime;
   		/**
   		 * An 8 by 4 table. The row is a NonstreetType ordinal, and the column is a FerryType,
   		 * Surface or TrailType ordinal depending on the row. A value of -1 excludes that way, as
   		 * NO_USE describes.
   		 */
   		public int [][] mMalusNonstreet;
   		public int mMalusAutobahn;
   		public int mMalusTunnel;
   		public int mMalusToll;
   		public int mMalusVignette;
   		public int mMalusNonScenic;
   		public 	int mMalusNonBicycleLaneRoad;
   		public int mMalusBicycleLaneRoad;
   		public int mMalusEnvironmentalArea;
   		public int mMalusNonBikePathNetwork;
   		public int mMalusOneWayWrongDirection;
   		public int mMalusChangeRoad;
   		public int mMalusEvenRoad;
   		public int mMalusHillyRoad;
   		/**
   		 * No branch of the main constructor assigns this field, so it keeps Java's default of 0
   		 * unless the copy constructor brings another value. getRouteCalcOptions raises it to 20
   		 * when ExtremeSlopeDown is Avoid.
   		 */
   		public int mMalusExtremeSlopeDown;
    /**
     * Copies a flat array of 32 defaults into a fresh table, four values per way type, in this row
     * order: ship ferry, rail ferry, bypath, hiking trail, pedestrian trail, bike-and-pedestrian,
     * track extension, play street. Because the table is new, later edits to it never reach the
     * caller's array. A shorter array throws ArrayIndexOutOfBoundsException, extra values are
     * ignored, and cells not written here stay 0. For example, values[13] lands at hiking trail /
     * solid.
     */
    private void setMalusDefault(int[] values)
    {
    	mMalusNonstreet = new int[8][4];
    	
    	// Ferry rows use FerryType columns, the pedestrian trail row uses TrailType columns and
    	// all other rows use Surface columns, so the same column index can mean a different thing
    	// in different rows.
    	mMalusNonstreet[NonstreetType.SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]                  = values[0];
    	mMalusNonstreet[NonstreetType.SHIP_FERRY.ordinal()][FerryType.FT_PASSENGER.ordinal()]             = values[1];
    	mMalusNonstreet[NonstreetType.SHIP_FERRY.ordinal()][FerryType.FT_RESERVED2.ordinal()]             = values[2]; 
    	mMalusNonstreet[NonstreetType.SHIP_FERRY.ordinal()][FerryType.FT_RESERVED3.ordinal()]             = values[3];
    	
    	mMalusNonstreet[NonstreetType.RAIL_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]                  = values[4];
    	mMalusNonstreet[NonstreetType.RAIL_FERRY.ordinal()][FerryType.FT_PASSENGER.ordinal()]             = values[5];
    	mMalusNonstreet[NonstreetType.RAIL_FERRY.ordinal()][FerryType.FT_RESERVED2.ordinal()]             = values[6];
    	mMalusNonstreet[NonstreetType.RAIL_FERRY.ordinal()][FerryType.FT_RESERVED3.ordinal()]             = values[7];
    	
    	mMalusNonstreet[NonstreetType.BYPATH.ordinal()][Surface.SURFACE_ASPHALTIC.ordinal()]      = values[8];
    	mMalusNonstreet[NonstreetType.BYPATH.ordinal()][Surface.SURFACE_SOLID.ordinal()]          = values[9];
    	mMalusNonstreet[NonstreetType.BYPATH.ordinal()][Surface.SURFACE_DIRT.ordinal()]           = values[10];
    	mMalusNonstreet[NonstreetType.BYPATH.ordinal()][Surface.SURFACE_UNKNOWN.ordinal()]        = values[11];
    	
    	mMalusNonstreet[NonstreetType.HIKING_TRAIL.ordinal()][Surface.SURFACE_ASPHALTIC.ordinal()]        = values[12];
    	mMalusNonstreet[NonstreetType.HIKING_TRAIL.ordinal()][Surface.SURFACE_SOLID.ordinal()]            = values[13];
    	mMalusNonstreet[NonstreetType.HIKING_TRAIL.ordinal()][Surface.SURFACE_DIRT.ordinal()]             = values[14];
    	mMalusNonstreet[NonstreetType.HIKING_TRAIL.ordinal()][Surface.SURFACE_UNKNOWN.ordinal()]          = values[15];
    	
    	mMalusNonstreet[NonstreetType.PED_TRAIL.ordinal()][TrailType.TRAIL_STAIRS.ordinal()]            = values[16];
    	mMalusNonstreet[NonstreetType.PED_TRAIL.ordinal()][TrailType.TRAIL_FIXED_ROPE.ordinal()]        = values[17];
    	mMalusNonstreet[NonstreetType.PED_TRAIL.ordinal()][TrailType.TRAIL_RESERVED2.ordinal()]         = values[18];
    	mMalusNonstreet[NonstreetType.PED_TRAIL.ordinal()][TrailType.TRAIL_RESERVED3.ordinal()]         = values[19];
    	
    	mMalusNonstreet[NonstreetType.BIKE_AND_PED.ordinal()][Surface.SURFACE_ASPHALTIC.ordinal()]         = values[20];
    	mMalusNonstreet[NonstreetType.BIKE_AND_PED.ordinal()][Surface.SURFACE_SOLID.ordinal()]             = values[21];
    	mMalusNonstreet[NonstreetType.BIKE_AND_PED.ordinal()][Surface.SURFACE_DIRT.ordinal()]              = values[22];
    	mMalusNonstreet[NonstreetType.BIKE_AND_PED.ordinal()][Surface.SURFACE_UNKNOWN.ordinal()] 	         = values[23];

    	mMalusNonstreet[NonstreetType.TRACK_EXTENSION.ordinal()][Surface.SURFACE_ASPHALTIC.ordinal()]              = values[24];
    	mMalusNonstreet[NonstreetType.TRACK_EXTENSION.ordinal()][Surface.SURFACE_SOLID.ordinal()]                  = values[25];
    	mMalusNonstreet[NonstreetType.TRACK_EXTENSION.ordinal()][Surface.SURFACE_DIRT.ordinal()]                   = values[26];
    	mMalusNonstreet[NonstreetType.TRACK_EXTENSION.ordinal()][Surface.SURFACE_UNKNOWN.ordinal()]                = values[27];

    	mMalusNonstreet[NonstreetType.PLAY_STREET.ordinal()][Surface.SURFACE_ASPHALTIC.ordinal()]          = values[28];
    	mMalusNonstreet[NonstreetType.PLAY_STREET.ordinal()][Surface.SURFACE_SOLID.ordinal()] 	     		= values[29];
    	mMalusNonstreet[NonstreetType.PLAY_STREET.ordinal()][Surface.SURFACE_DIRT.ordinal()]               = values[30];
    	mMalusNonstreet[NonstreetType.PLAY_STREET.ordinal()][Surface.SURFACE_UNKNOWN.ordinal()]            = values[31];

    }

	/**
	 * Deep copy. The table is rebuilt cell by cell so that edits to the copy leave the source
	 * untouched. The source table must be non-null and at least 8 by 4, or the loop throws.
	 */
	public MalusSettings(MalusSettings ms)
	{
   		mCostFactorLength = ms.mCostFactorLength;
   		mCostFactorTime = ms.mCostFactorTime;
   		mMalusNonstreet = new int[8][4];
   		for (int i = 0; i < 8; i++)
   			for (int j = 0; j < 4; j++)
   				mMalusNonstreet[i][j] = ms.mMalusNonstreet[i][j];
   		mMalusAutobahn = ms.mMalusAutobahn ;
   		mMalusTunnel = ms.mMalusTunnel;
   		mMalusToll = ms.mMalusToll;
   		mMalusVignette = ms.mMalusVignette;
   		mMalusNonScenic = ms.mMalusNonScenic;
   		mMalusNonBicycleLaneRoad = ms.mMalusNonBicycleLaneRoad;
   		mMalusBicycleLaneRoad = ms.mMalusBicycleLaneRoad;
   		mMalusEnvironmentalArea = ms.mMalusEnvironmentalArea;
   		mMalusNonBikePathNetwork = ms.mMalusNonBikePathNetwork;
   		mMalusOneWayWrongDirection = ms.mMalusOneWayWrongDirection;
   		mMalusChangeRoad = ms.mMalusChangeRoad;
   		mMalusEvenRoad = ms.mMalusEvenRoad;
   		mMalusHillyRoad = ms.mMalusHillyRoad;
   		mMalusExtremeSlopeDown = ms.mMalusExtremeSlopeDown;
	}
	
	 /**
	  * Chooses the base cost factors and scalar penalties by profile type and fills the table from
	  * the given defaults. Bicycle, pedestrian and Bearing types start with a length factor of 5
	  * and a time factor of 3, spedelecs with 2 and 20, and cars and motorbikes with 1 and 45.
	  * Every type except Car and MotorBike gets -1, the exclusion value, on the Autobahn penalty.
	  * A null type throws NullPointerException before the table is built.
	  */
	 public MalusSettings(UserProfileType userProfile, RouteOptimizationEnum routeOptimizationSetting, int[] mMalusDefaults)
    {
        switch (userProfile){
            case CityBike:
                mCostFactorLength                = 5;
                mCostFactorTime                  = 3;
                setMalusDefault(mMalusDefaults);
                mMalusAutobahn                   = -1;
                mMalusTunnel                     = 0;    
                mMalusNonScenic                  = 0;
                mMalusNonBicycleLaneRoad         = 0;
                mMalusBicycleLaneRoad            = 0;
                mMalusEnvironmentalArea          = 0;
                mMalusEvenRoad                   = 0;
                mMalusHillyRoad                  = 0;
                mMalusNonBikePathNetwork         = 0;
                // City bikes start with one-way driving in the wrong direction excluded.
                // getRouteCalcOptions rewrites this value from the AgainstOneWay flag in any case.
                mMalusOneWayWrongDirection       = -1;
                mMalusToll                       = 0;
                mMalusVignette                   = 0;
                mMalusChangeRoad                 = 0;
                break;
            case TouringBike:
            case PedelecBike:
                mCostFactorLength                = 5;
                mCostFactorTime                  = 3;
                setMalusDefault(mMalusDefaults);
                mMalusAutobahn                   = -1;
                mMalusTunnel                     = 0;
                mMalusNonScenic                  = 0;
                // With Short, the penalty on roads without a bicycle lane is 15; with Plane or
                // Hilly it is 8.
                mMalusNonBicycleLaneRoad         = (routeOptimizationSetting == RouteOptimizationEnum.Short) ? 15 : 8;
                mMalusBicycleLaneRoad            = 0;
                mMalusEnvironmentalArea          = 0;
                mMalusEvenRoad                   = 0;
                mMalusHillyRoad                  = 0;
                mMalusNonBikePathNetwork         = 0;
                mMalusOneWayWrongDirection       = 0;
                mMalusToll                       = 0;
                mMalusVignette                   = 0;
                mMalusChangeRoad                 = 0;
                break;
            case MountainBike:
                mCostFactorLength                = 5;
                mCostFactorTime                  = 3;
                setMalusDefault(mMalusDefaults);
                mMalusAutobahn                   = -1;
                mMalusTunnel                     = 0;
                mMalusNonScenic                  = 0;
                mMalusNonBicycleLaneRoad         = (routeOptimizationSetting == RouteOptimizationEnum.Short) ? 15 : 8;
                mMalusBicycleLaneRoad            = 0;
                mMalusEnvironmentalArea          = 0;
                mMalusEvenRoad                   = 0;
                mMalusHillyRoad                  = 0;
                mMalusNonBikePathNetwork         = 0;
                mMalusOneWayWrongDirection       = 0;
                mMalusToll                       = 0;
                mMalusVignette                   = 0;
                mMalusChangeRoad                 = 0;
                break;
            case RacingBike:
                mCostFactorLength                = 5;
                mCostFactorTime                  = 3;
                setMalusDefault(mMalusDefaults);
                mMalusAutobahn                   = -1;
                mMalusTunnel                     = 0;
                mMalusNonScenic                  = 0;
                mMalusNonBicycleLaneRoad         = 0;
                mMalusBicycleLaneRoad            = 0;
                mMalusEnvironmentalArea          = 0;
                mMalusEvenRoad                   = 0;
                mMalusHillyRoad                  = 0;
                mMalusNonBikePathNetwork         = 0;
                mMalusOneWayWrongDirection       = -1;
                mMalusToll                       = 0;
                mMalusVignette                   = 0;
    			// RacingBike, SpedelecBike, Car and MotorBike start with a road change penalty of
    			// 750. The other types start at 0 and reach 750 only when RoadChange is Avoid.
    			mMalusChangeRoad                 = 750;
                break;
            case SpedelecBike:
                // Spedelecs weigh time far more than length: 20 against 2, compared with 3 against
                // 5 for the other bicycle types.
                mCostFactorLength                = 2;
                mCostFactorTime                  = 20;
                setMalusDefault(mMalusDefaults);
                mMalusAutobahn                   = -1;
                mMalusTunnel                     = 0;
                mMalusNonScenic                  = 0;
                mMalusNonBicycleLaneRoad         = 0;
                mMalusBicycleLaneRoad            = 0;
                mMalusEnvironmentalArea          = 0;
                mMalusEvenRoad                   = 0;
                mMalusHillyRoad                  = 0;
                mMalusNonBikePathNetwork         = 0;
                mMalusOneWayWrongDirection       = 0;
                mMalusToll                       = 0;
                mMalusVignette                   = 0;
                mMalusChangeRoad                 = 750;
                break;
            case Pedestrian:
                mCostFactorLength                = 5;
                mCostFactorTime                  = 3;
                setMalusDefault(mMalusDefaults);
                mMalusAutobahn                   = -1;
                mMalusTunnel                     = 0;
                // Pedestrian is the only type that starts with a non-scenic penalty (1) and an
                // even road penalty (10). For pedestrians, getRouteCalcOptions later replaces the
                // even road value with the fourth entry of getCostFactorMalusSettings.
                mMalusNonScenic                  = 1;
                mMalusNonBicycleLaneRoad         = 0;
                mMalusBicycleLaneRoad            = 0;
                mMalusEnvironmentalArea          = 0;
                mMalusEvenRoad                   = 10;
                mMalusHillyRoad                  = 0;
                mMalusNonBikePathNetwork         = 0;
                mMalusOneWayWrongDirection       = 0;
                mMalusToll                       = 0;
                mMalusVignette                   = 0;
                mMalusChangeRoad                 = 0;
                break;
            case Car:
                // Cars and motorbikes weigh time 45 times as much as length, and they are the only
                // types whose Autobahn penalty starts at 0.
                mCostFactorLength                = 1;
                mCostFactorTime                  = 45;
                setMalusDefault(mMalusDefaults);
                mMalusAutobahn                   = 0;
                mMalusTunnel                     = 0;
                mMalusNonScenic                  = 0;
                mMalusNonBicycleLaneRoad         = 0;
                mMalusBicycleLaneRoad            = 0;
                mMalusEnvironmentalArea          = 0;
                mMalusEvenRoad                   = 0;
                mMalusHillyRoad                  = 0;
                mMalusNonBikePathNetwork         = 0;
                mMalusOneWayWrongDirection       = 0;
                mMalusToll                       = 0;
                mMalusVignette                   = 0;
    			mMalusChangeRoad                 = 750;
                break;
            case MotorBike:
                mCostFactorLength                = 1;
                mCostFactorTime                  = 45;
                setMalusDefault(mMalusDefaults);
                mMalusAutobahn                   = 0;
                mMalusTunnel                     = 0;
                mMalusNonScenic                  = 0;
                mMalusNonBicycleLaneRoad         = 0;
                mMalusBicycleLaneRoad            = 0;
                mMalusEnvironmentalArea          = 0;
                mMalusEvenRoad                   = 0;
                mMalusHillyRoad                  = 0;
                mMalusNonBikePathNetwork         = 0;
                mMalusOneWayWrongDirection       = 0;
                mMalusToll                       = 0;
                mMalusVignette                   = 0;
    			mMalusChangeRoad                 = 750;
                break;
            // Bearing and any type without its own case get the touring-style values, including
            // the non-bicycle-lane penalty of 15 or 8.
            case Bearing:
            default:
                mCostFactorLength                = 5;
                mCostFactorTime                  = 3;
                setMalusDefault(mMalusDefaults);
                mMalusAutobahn                   = -1;
                mMalusTunnel                     = 0;
                mMalusNonScenic                  = 0;
                mMalusNonBicycleLaneRoad         = (routeOptimizationSetting == RouteOptimizationEnum.Short) ? 15 : 8;
                mMalusBicycleLaneRoad            = 0;
                mMalusEnvironmentalArea          = 0;
                mMalusEvenRoad                   = 0;
                mMalusHillyRoad                  = 0;
                mMalusNonBikePathNetwork         = 0;
                mMalusOneWayWrongDirection       = 0;
                mMalusToll                       = 0;
                mMalusVignette                   = 0;
                mMalusChangeRoad                 = 0;
                break;
        }
    }
	public int getCostFactorLength() {
		return mCostFactorLength;
	}
	public int getCostFactorTime() {
		return mCostFactorTime;
	}
	/**
	 * Returns the table itself, not a copy, so getRouteCalcOptions passes this very array to the
	 * RouteCalcOptions constructor.
	 */
	public int[][] getMalusNonstreet() {
		return mMalusNonstreet;
	}
	public int getMalusAutobahn() {
		return mMalusAutobahn;
	}
	public int getMalusTunnel() {
		return mMalusTunnel;
	}
	public int getMalusToll() {
		return mMalusToll;
	}
	public int getMalusVignette() {
		return mMalusVignette;
	}
	public int getMalusNonScenic() {
		return mMalusNonScenic;
	}
	public int getMalusNonBicycleLaneRoad() {
		return mMalusNonBicycleLaneRoad;
	}
	public int getMalusBicycleLaneRoad() {
		return mMalusBicycleLaneRoad;
	}
	public int getMalusEnvironmentalArea() {
		return mMalusEnvironmentalArea;
	}
	public int getMalusNonBikePathNetwork() {
		return mMalusNonBikePathNetwork;
	}
	public int getMalusOneWayWrongDirection() {
		return mMalusOneWayWrongDirection;
	}
	public int getMalusChangeRoad() {
		return mMalusChangeRoad;
	}
	public int getMalusEvenRoad() {
		return mMalusEvenRoad;
	}
	public int getMalusHillyRoad() {
		return mMalusHillyRoad;
	}
	public int getMalusExtremeSlopeDown() {
		return mMalusExtremeSlopeDown;
	}
   }
	
	/**
	 * Holds a road speed plus an 8 by 4 table of speeds for non-street ways, laid out like the
	 * malus table. The no-argument constructor leaves the table null until setSpeedSettings runs.
	 */
	public class SpeedSettings
	{
		public int getSpeedRoad() {
			return mSpeedRoad;
		}
		public int[][] getSpeedNonstreet() {
			return mSpeedNonstreet;
		}
		public int mSpeedRoad;
		public int [][] mSpeedNonstreet;


		public SpeedSettings()
		{
		}
		
		/**
		 * Deep copy of the table, so edits to the copy leave the source untouched. The source
		 * table must already be filled, or the loop throws NullPointerException.
		 */
		public SpeedSettings(SpeedSettings ss)
		{
			mSpeedRoad = ss.mSpeedRoad;
			mSpeedNonstreet = new int[8][4];
			for (int i = 0; i < 8; i ++)
				for (int j = 0; j < 4; j++)
					mSpeedNonstreet[i][j] = ss.mSpeedNonstreet[i][j];
		}
		/**
		 * Reads a flat array of 33 values. Index 0 is the road speed, and indices 1 to 32 fill the
		 * table in the same row order as MalusSettings.setMalusDefault, shifted by one. For
		 * example, speedSettings[14] lands at hiking trail / solid, where the malus array uses
		 * values[13]. Fewer than 33 values throw ArrayIndexOutOfBoundsException.
		 */
		public void setSpeedSettings(int [] speedSettings)
		{
			mSpeedRoad = speedSettings[0];
			mSpeedNonstreet = new int[8][4];
			
	        mSpeedNonstreet[SHIP_FERRY.ordinal()][FT_CAR.ordinal()]                    = speedSettings[1];
	        mSpeedNonstreet[SHIP_FERRY.ordinal()][FT_PASSENGER.ordinal()]              = speedSettings[2];
	        mSpeedNonstreet[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]              = speedSettings[3]; 
	        mSpeedNonstreet[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]              = speedSettings[4];
	        mSpeedNonstreet[RAIL_FERRY.ordinal()][FT_CAR.ordinal()]                    = speedSettings[5];
	        mSpeedNonstreet[RAIL_FERRY.ordinal()][FT_PASSENGER.ordinal()]              = speedSettings[6];
	        mSpeedNonstreet[RAIL_FERRY.ordinal()][FT_RESERVED2.ordinal()]              = speedSettings[7];
	        mSpeedNonstreet[RAIL_FERRY.ordinal()][FT_RESERVED3.ordinal()]              = speedSettings[8];
	        mSpeedNonstreet[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()]         = speedSettings[9];
	        mSpeedNonstreet[BYPATH.ordinal()][SURFACE_SOLID.ordinal()]             = speedSettings[10];
	        mSpeedNonstreet[BYPATH.ordinal()][Surface.SURFACE_DIRT.ordinal()]               = speedSettings[11];
	        mSpeedNonstreet[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]           = speedSettings[12];
	        mSpeedNonstreet[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()]      = speedSettings[13];
	        mSpeedNonstreet[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()]          = speedSettings[14];
	        mSpeedNonstreet[HIKING_TRAIL.ordinal()][Surface.SURFACE_DIRT.ordinal()]           = speedSettings[15];
	        mSpeedNonstreet[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]        = speedSettings[16];
	        mSpeedNonstreet[PED_TRAIL.ordinal()][TRAIL_STAIRS.ordinal()]          = speedSettings[17];
	        mSpeedNonstreet[PED_TRAIL.ordinal()][TRAIL_FIXED_ROPE.ordinal()]      = speedSettings[18];
	        mSpeedNonstreet[PED_TRAIL.ordinal()][TRAIL_RESERVED2.ordinal()]       = speedSettings[19];
	        mSpeedNonstreet[PED_TRAIL.ordinal()][TRAIL_RESERVED3.ordinal()]       = speedSettings[20];
	        mSpeedNonstreet[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()]      = speedSettings[21];
	        mSpeedNonstreet[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()]          = speedSettings[22];
	        mSpeedNonstreet[BIKE_AND_PED.ordinal()][Surface.SURFACE_DIRT.ordinal()]           = speedSettings[23];
	        mSpeedNonstreet[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]        = speedSettings[24];
	        // The track extension row is filled by the plain column numbers 0 to 3 in array order,
	        // not by Surface ordinals.
	        mSpeedNonstreet[TRACK_EXTENSION.ordinal()][0]                  = speedSettings[25];  
	        mSpeedNonstreet[TRACK_EXTENSION.ordinal()][1]                  = speedSettings[26];
	        mSpeedNonstreet[TRACK_EXTENSION.ordinal()][2]                  = speedSettings[27];
	        mSpeedNonstreet[TRACK_EXTENSION.ordinal()][3]                  = speedSettings[28];
	        mSpeedNonstreet[PLAY_STREET.ordinal()][SURFACE_ASPHALTIC.ordinal()]      = speedSettings[29];
	        mSpeedNonstreet[PLAY_STREET.ordinal()][SURFACE_SOLID.ordinal()]          = speedSettings[30];
	        mSpeedNonstreet[PLAY_STREET.ordinal()][Surface.SURFACE_DIRT.ordinal()]           = speedSettings[31];
	        mSpeedNonstreet[PLAY_STREET.ordinal()][SURFACE_UNKNOWN.ordinal()]        = speedSettings[32];
    	}

	}
	
	/**
	 * Holds exactly eight radius values copied from ApplicationDefaults. The array stays null
	 * until setRadiusPerNetwork or the copy constructor fills it.
	 */
	public class RadiusPerNetwork
	{
		public int[] mRadius;

		public int[] getRadius() {
			return mRadius;
		}
		
		public RadiusPerNetwork()
		{
		}
		
		/**
		 * Deep copy of the eight values. The source array must be non-null and have at least eight
		 * entries.
		 */
		public RadiusPerNetwork(RadiusPerNetwork network)
		{
			mRadius = new int[8];
			for (int i = 0; i < 8; i++)
				mRadius[i] = network.mRadius[i];
		}
		
		/**
		 * Copies the first eight values into a new array, so later changes to the caller's array
		 * do not reach it. Extra values are ignored, and a shorter input throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public void setRadiusPerNetwork(int[] radiuses)
		{
			mRadius = new int[8];
			mRadius[0] = radiuses[0];
			mRadius[1] = radiuses[1];
			mRadius[2] = radiuses[2];
			mRadius[3] = radiuses[3];
			mRadius[4] = radiuses[4];
			mRadius[5] = radiuses[5];
			mRadius[6] = radiuses[6];
			mRadius[7] = radiuses[7];
		}
	}

	/**
	 * Loads the stored preferences on every call, takes the active profile type and delegates to
	 * the UserProfile overload. For Bearing it returns null without building any options, so
	 * callers must handle a null result.
	 */
	public RouteCalcOptions getRouteCalcOptions ()
	{
		RouteCalcPreferences routeCalcPreferences = RouteCalcPreferences.load();
		UserProfileType userProfileType    	= routeCalcPreferences.getActualProfileType();
		if (userProfileType == UserProfileType.Bearing)
			return null;							// fetch active user ...
		UserProfile userProfile            		= routeCalcPreferences.getProfile(userProfileType);	// ... profile

		return getRouteCalcOptions(userProfile);
	}
	
	/**
	 * Like the no-argument form, but for a named type instead of the active one. Preferences are
	 * loaded before the Bearing check, so a Bearing request still reads them and then returns
	 * null.
	 */
	public RouteCalcOptions getRouteCalcOptions (UserProfileType userProfileType)   
	{
		RouteCalcPreferences routeCalcPreferences = RouteCalcPreferences.load();
		if (userProfileType == UserProfileType.Bearing)
			return null;
		UserProfile userProfile            		= routeCalcPreferences.getProfile(userProfileType);

		return getRouteCalcOptions(userProfile);
	}
	
	/**
	 * Builds options in three stages whose order matters. First, base penalties and factors go
	 * into the constructor. Second, the cost and hilly/even values are replaced according to the
	 * road user. Third, the table and scalar penalties are adjusted by profile type from the avoid
	 * flags. Each stage overwrites values from the stage before, and within the last stage later
	 * checks overwrite earlier ones on the same cells. Unlike the other overloads, this one does
	 * not reject Bearing.
	 */
	public RouteCalcOptions getRouteCalcOptions (UserProfile userProfile) 
	{
		RouteOptimizationEnum routeOptimizationSetting			= userProfile.getRouteOptimizationSetting();
		// The defaults array is chosen from the whole profile. MalusSettings copies it into its
		// own new table, so the edits below never alter the array returned here.
		int []malusArray = mApplicationDefaults.getMalusNonStreetArray(userProfile);
		MalusSettings malusSettings	= new MalusSettings(userProfile.getUserProfileType(), routeOptimizationSetting, malusArray);
		// These two lines replace the cost factors that the MalusSettings constructor just set, so
		// its 5/3, 2/20 and 1/45 pairs never reach the options. For bicycle and pedestrian users,
		// both factors are replaced once more below.
		malusSettings.mCostFactorLength = mApplicationDefaults.getCostFactorLength(userProfile);
		malusSettings.mCostFactorTime	= mApplicationDefaults.getCostFactorTime(userProfile);
		int[] speedSettings = mApplicationDefaults.getSpeedSettings(userProfile);

		SpeedSettings speedSettings1	= new SpeedSettings();
		speedSettings1.setSpeedSettings(speedSettings);

		// Radii depend only on the road user and the optimization, not on the exact profile type,
		// so all six bicycle types share one radius set per optimization.
		int [] radiusPerNetwork = mApplicationDefaults.getRadiusPerNetwork (userProfile.getRoadUser(), routeOptimizationSetting);

		RadiusPerNetwork radiusPerNetwork1	= new RadiusPerNetwork();
		radiusPerNetwork1.setRadiusPerNetwork(radiusPerNetwork);

		// The arguments are positional and must stay in the order the RouteCalcOptions constructor
		// expects. The malus and speed tables are passed as the arrays held by malusSettings and
		// speedSettings1.
		RouteCalcOptions routeCalcOptions = new RouteCalcOptions(
						RouteCalcOptions.SpecialRouteKind.DEFAULT,
						0,
						0,
						false,
						mApplicationDefaults.getUnreachableDestinationDistance(),
						userProfile.getRoadUser(),
						RouteCalcOptions.Weather.NORMAL,
						false,
						0,
						malusSettings.getCostFactorLength(),
						malusSettings.getCostFactorTime(),
						malusSettings.getMalusNonstreet(),
						malusSettings.getMalusAutobahn(),
						malusSettings.getMalusTunnel(),
						malusSettings.getMalusToll(),
						malusSettings.getMalusVignette(),
						malusSettings.getMalusNonScenic(),
						malusSettings.getMalusNonBicycleLaneRoad(),
						malusSettings.getMalusBicycleLaneRoad(),
						malusSettings.getMalusEnvironmentalArea(),
						malusSettings.getMalusNonBikePathNetwork(),
						malusSettings.getMalusOneWayWrongDirection(),
						malusSettings.getMalusChangeRoad(),
						malusSettings.getMalusEvenRoad(),
						malusSettings.getMalusHillyRoad(),
						malusSettings.getMalusExtremeSlopeDown(),
						speedSettings1.getSpeedRoad(),
						speedSettings1.getSpeedNonstreet(),	
						radiusPerNetwork1.getRadius(),
						"",
						null,
						null
						);

		// Bicycle and pedestrian users take the length factor, time factor, hilly penalty and even
		// penalty, in that index order, from a four-entry array chosen by the optimization alone.
		// This also replaces the pedestrian even road value of 10 from MalusSettings.
		if (userProfile.getRoadUser() == RouteCalcOptions.RoadUser.BICYCLE ||
			userProfile.getRoadUser() == RouteCalcOptions.RoadUser.PEDESTRIAN)
		{
			int [] mCostFactorMalusSettings = mApplicationDefaults.getCostFactorMalusSettings(routeOptimizationSetting);
			routeCalcOptions.setCostFactorLength(mCostFactorMalusSettings[0]);
			routeCalcOptions.setCostFactorTime(mCostFactorMalusSettings[1]);
			routeCalcOptions.setMalusHillyRoad(mCostFactorMalusSettings[2]);
			routeCalcOptions.setMalusEvenRoad(mCostFactorMalusSettings[3]);
		}
		else
		{
			// Other road users, meaning car, motorbike and ANY from a Bearing profile, get fixed
			// values. Plane puts 5 on hilly roads and Hilly puts 5 on even roads. Anything else,
			// whether Short or null, clears both and sets the time factor to 50, replacing the
			// value from ApplicationDefaults.
			if (routeOptimizationSetting == RouteOptimizationEnum.Plane)
			{
				routeCalcOptions.setMalusHillyRoad(5);
				routeCalcOptions.setMalusEvenRoad(0);
			}
			else if (routeOptimizationSetting == RouteOptimizationEnum.Hilly)
			{
				routeCalcOptions.setMalusHillyRoad(0);
				routeCalcOptions.setMalusEvenRoad(5);
			}
			else
			{
				routeCalcOptions.setMalusHillyRoad(0);
				routeCalcOptions.setMalusEvenRoad(0);
				// Set the default time value.
				routeCalcOptions.setCostFactorTime(50);

			}

		}

		// Every table edit below is written into this array. Nothing passes it back through a
		// setter.
		int [][] mMalusNS	= routeCalcOptions.getMalusNS();

		// Dispatch is by exact profile type. TouringBike and PedelecBike have no case, so they
		// fall into the default branch together with Bearing. Flags missing from the profile's
		// list give null from getFlag and skip their checks.
		switch (userProfile.getUserProfileType())
		{
		case CityBike:

			// The first three checks all give the non-bicycle-lane penalty the same value. The
			// combined checks also set the bicycle lane penalty and rewrite the
			// bike-and-pedestrian row, and the BicyclePaths checks further down rewrite that row
			// again with the same values.
			if(userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.CarRoads) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusNonBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.CarRoads) == RouteFlag.Avoid &&
					userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.BicyclePaths) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusNonBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
				routeCalcOptions.setMalusBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
				// Set the paved parts of the bike and ped paths high. They are treated as main roads otherwise.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = 20; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 20; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.CarRoads) == RouteFlag.Avoid &&
					userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.BicyclePaths) == RouteFlag.NoUse)
			{
				routeCalcOptions.setMalusNonBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
				routeCalcOptions.setMalusBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = NO_USE; // Experimental.
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.BicyclePaths) == RouteFlag.Avoid)
			{
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = 20; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 20; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.BicyclePaths) == RouteFlag.NoUse)
			{
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = NO_USE; // Experimental.
			}
			// Only Use and NoUse change the hiking row here. Avoid, the city bike default, keeps
			// the ApplicationDefaults values until the UnpavedRoads block.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.HikingTrails) == RouteFlag.Use)
			{
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0;
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.HikingTrails) == RouteFlag.NoUse)
			{
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = NO_USE;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = NO_USE;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = NO_USE;
			}
			// Only Use and Avoid change the bypath row for a city bike. NoUse, its default, keeps
			// the defaults until the UnpavedRoads block below.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Bypaths) == RouteFlag.Use)
			{
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.

			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Bypaths) == RouteFlag.Avoid)
			{
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 50; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 50; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 50; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 50; // Experimental.
			}

			// Avoid puts 30 on all eight ferry cells and NoUse excludes them. Use, which
			// setDefaults always gives Ferries, keeps the ApplicationDefaults values.
			if(userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Ferries) == RouteFlag.Avoid)
			{
				mMalusNS[RAIL_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]			= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_PASSENGER.ordinal()]			= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= 30;

				mMalusNS[SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         = 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_PASSENGER.ordinal()]			= 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= 30;
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Ferries) == RouteFlag.NoUse)
			{
				mMalusNS[RAIL_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]			= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= NO_USE;

				mMalusNS[SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         = NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_PASSENGER.ordinal()]			= NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= NO_USE;
			}

			// Tunnels, extreme slopes and road change react only to Avoid, raising the penalty
			// from the constructor's 0 to 30, 20 and 750. Use leaves it at 0.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Tunnels) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusTunnel(30);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.ExtremeSlopeDown) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusExtremeSlopeDown(20);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.RoadChange) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusChangeRoad(750);
			}
			// Runs after the bypath, hiking and bicycle path checks. When the flag is Use, Avoid
			// or NoUse, it rewrites all twelve cells of those three rows, so it decides their
			// final values. Worked example with the city bike defaults, Bypaths NoUse and
			// UnpavedRoads NoUse: the bypath row ends as 0, 0, NO_USE, 10 for asphaltic, solid,
			// dirt and unknown, so only dirt bypaths are excluded.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.UnpavedRoads) == RouteFlag.Use)
			{	// Check over unpaved roads.
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0;
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.UnpavedRoads) == RouteFlag.Avoid)
			{
				// Set the unpaved parts of the bypaths, hiking trails and bike and ped paths high.
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				// Avoid penalizes only the dirt cells, with 50, and zeroes the paved and unknown
				// cells. An earlier Bypaths Avoid penalty of 50 on paved bypaths is therefore
				// undone here.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 50; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = 50; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = 50; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.UnpavedRoads) == RouteFlag.NoUse)
			{
				// NoUse excludes dirt and puts 10 on unknown surfaces. For city bikes the hiking
				// trail solid cell also gets 10, while the bypath and bike-and-pedestrian solid
				// cells get 0.
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 10; // Experimental.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 10; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 10; // Experimental.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 10; // Experimental.
			}

			// The one-way value is always rewritten: NoUse gives -1, and any other flag or a
			// missing entry gives 0, which overrides the constructor's -1 for city bikes.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.AgainstOneWay) == RouteFlag.NoUse)
			{
				routeCalcOptions.setMalusOneWayWrongDirection(-1);
			}
			else
			{
				routeCalcOptions.setMalusOneWayWrongDirection(0);
			}
			break;
		// Unlike the city bike branch, CarRoads Use here clears the non-bicycle-lane penalty of 15
		// or 8 that the constructor gives mountain bikes. Avoid sets the same value back.
		case MountainBike:
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.CarRoads) == RouteFlag.Use)
			{
				routeCalcOptions.setMalusNonBicycleLaneRoad(0);
			}
			if(userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.CarRoads) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusNonBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.CarRoads) == RouteFlag.Avoid &&
					userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.BicyclePaths) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusNonBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
				routeCalcOptions.setMalusBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
				// Set the paved parts of the bike and ped paths high. They are treated as main roads otherwise.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = 20; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 20; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.CarRoads) == RouteFlag.Avoid &&
					userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.BicyclePaths) == RouteFlag.NoUse)
			{
				routeCalcOptions.setMalusNonBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
				routeCalcOptions.setMalusBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = NO_USE; // Experimental.
			}
			if(userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Ferries) == RouteFlag.Avoid)
			{
				mMalusNS[RAIL_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]				= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED2.ordinal()]					= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED3.ordinal()]					= 30;

				mMalusNS[SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         	=30 ;
				mMalusNS[SHIP_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]					= 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]					= 30;
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Ferries) == RouteFlag.NoUse)
			{
				mMalusNS[RAIL_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]			= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= NO_USE;

				mMalusNS[SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         	= NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= NO_USE;
			}
			// Mountain bikes handle all three bypath levels, whereas city bikes have no NoUse case
			// for bypaths.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Bypaths) == RouteFlag.Use)
			{
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Bypaths) == RouteFlag.Avoid)
			{
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 50; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 50; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 50; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 50; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Bypaths) == RouteFlag.NoUse)
			{
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = NO_USE; // Experimental.
			}
			// HikingTrails Avoid costs 40 on every surface. Use, the mountain bike default, has no
			// branch and keeps the defaults until the UnpavedRoads block.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.HikingTrails) == RouteFlag.Avoid)
			{
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 40; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 40; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = 40; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 40; // Experimental.

			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.HikingTrails) == RouteFlag.NoUse)
			{
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = NO_USE;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = NO_USE;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = NO_USE;
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.BicyclePaths) == RouteFlag.Avoid)
			{
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = 20; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 20; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.BicyclePaths) == RouteFlag.NoUse)
			{
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = NO_USE; // Experimental.
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Tunnels) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusTunnel(30);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.ExtremeSlopeDown) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusExtremeSlopeDown(20);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.RoadChange) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusChangeRoad(750);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.AgainstOneWay) == RouteFlag.NoUse)
			{
				routeCalcOptions.setMalusOneWayWrongDirection(-1);
			}
			else
			{
				routeCalcOptions.setMalusOneWayWrongDirection(0);
			}
			// With the mountain bike defaults, Bypaths, HikingTrails and UnpavedRoads are all Use,
			// so this block zeroes all twelve cells of the bypath, hiking and bike-and-pedestrian
			// rows, whatever ApplicationDefaults supplied. In the NoUse case, the mountain bike
			// hiking trail solid cell gets 0, whereas the city bike gets 10.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.UnpavedRoads) == RouteFlag.Use)
			{	// Check over unpaved roads.
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0;
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.UnpavedRoads) == RouteFlag.Avoid)
			{
				// Set the unpaved parts of the bypaths, hiking trails and bike and ped paths high.
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 50; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = 50; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = 50; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.UnpavedRoads) == RouteFlag.NoUse)
			{
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 10; // Experimental.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 10; // Experimental.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 10; // Experimental.
			}
			break;
		// The racing bike defaults give CarRoads Use, so neither non-bicycle-lane check fires and
		// the constructor's 0 stays.
		case RacingBike:
			if(userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.CarRoads) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusNonBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.CarRoads) == RouteFlag.Avoid &&
					userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.BicyclePaths) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusNonBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
				routeCalcOptions.setMalusBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
				// Set the paved parts of the bike and ped paths high. They are treated as main roads otherwise.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = 20; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 20; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.CarRoads) == RouteFlag.Avoid &&
					userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.BicyclePaths) == RouteFlag.NoUse)
			{
				routeCalcOptions.setMalusNonBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
				routeCalcOptions.setMalusBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = NO_USE; // Experimental.
			}
			// The racing bike defaults set BicyclePaths NoUse, which excludes the whole
			// bike-and-pedestrian row here. The UnpavedRoads NoUse default below then reopens that
			// row as 0, 10, NO_USE, 10.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.BicyclePaths) == RouteFlag.Avoid)
			{
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = 20; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 20; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.BicyclePaths) == RouteFlag.NoUse)
			{
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = NO_USE; // Experimental.
			}
			// HikingTrails NoUse, the racing bike default, has no branch here, so only the
			// UnpavedRoads block below changes that row, to 0, 0, NO_USE, 10.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.HikingTrails) == RouteFlag.Use)
			{
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0;
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.HikingTrails) == RouteFlag.Avoid)
			{
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 40; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 40; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = 40; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 40; // Experimental.
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Bypaths) == RouteFlag.Use)
			{
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Bypaths) == RouteFlag.Avoid)
			{
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 50; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 50; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 50; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 50; // Experimental.
			}
			if(userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Ferries) == RouteFlag.Avoid)
			{
				mMalusNS[RAIL_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]				= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED2.ordinal()]					= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED3.ordinal()]					= 30;

				mMalusNS[SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         	=30 ;
				mMalusNS[SHIP_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]					= 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]					= 30;
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Ferries) == RouteFlag.NoUse)
			{
				mMalusNS[RAIL_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]			= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= NO_USE;

				mMalusNS[SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         	= NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= NO_USE;
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Tunnels) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusTunnel(30);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.ExtremeSlopeDown) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusExtremeSlopeDown(20);
			}
			// The constructor already gives racing bikes 750, so only Use matters here, and it
			// clears the penalty. Avoid, the racing bike default, keeps 750.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.RoadChange) == RouteFlag.Use)
			{
				routeCalcOptions.setMalusChangeRoad(0);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.UnpavedRoads) == RouteFlag.Use)
			{	// Check over unpaved roads.
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0;
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.UnpavedRoads) == RouteFlag.Avoid)
			{
				// Set the unpaved parts of the bypaths, hiking trails and bike and ped paths high.
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 50; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = 50; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = 50; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.UnpavedRoads) == RouteFlag.NoUse)
			{
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 10; // Experimental.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 10; // Experimental.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 10; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 10; // Experimental.
			}

			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.AgainstOneWay) == RouteFlag.NoUse)
			{
				routeCalcOptions.setMalusOneWayWrongDirection(-1);
			}
			else
			{
				routeCalcOptions.setMalusOneWayWrongDirection(0);
			}
			break;
		case SpedelecBike:
			// Passenger ferries are excluded first. Avoid then overwrites these two cells with 30
			// along with the rest, NoUse excludes all eight, and Use leaves the passenger cells
			// excluded while car and reserved ferries keep their defaults.
			mMalusNS[RAIL_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= NO_USE;
			mMalusNS[SHIP_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= NO_USE;
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Ferries) == RouteFlag.Avoid)
			{
				mMalusNS[RAIL_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]			= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= 30;

				mMalusNS[SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         = 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= 30;
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Ferries) == RouteFlag.NoUse)
			{
				mMalusNS[RAIL_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]			= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= NO_USE;

				mMalusNS[SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         = NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= NO_USE;
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Tunnels) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusTunnel(30);
			}
			// Toll reacts only to Avoid. RoadChange Avoid sets the same 750 that the constructor
			// already gave spedelecs, so spedelecs keep 750 whatever the RoadChange flag is.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Toll) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusToll(30);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.RoadChange) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusChangeRoad(750);
			}

			// Spedelecs always get 0 for one-way driving in the wrong direction, whatever the
			// AgainstOneWay flag is.
			routeCalcOptions.setMalusOneWayWrongDirection(0);

			break;
		case Pedestrian:
			// Pedestrians react to few flags. Bypaths Avoid costs 20 here rather than the 50 used
			// for bicycles, and bypath Use or NoUse keeps the defaults.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Bypaths) == RouteFlag.Avoid)
			{
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 20; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 20; // Experimental.
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Tunnels) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusTunnel(30);
			}
			// Only the ship ferry cells change for pedestrians; rail ferries keep their
			// ApplicationDefaults values whatever the Ferries flag is.
			if(userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Ferries) == RouteFlag.Avoid)
			{
				mMalusNS[SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         = 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= 30;
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Ferries) == RouteFlag.NoUse)
			{
				mMalusNS[SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         = NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= NO_USE;
			}
			// Only Prefer changes the fixed rope cell, setting it to 0. The Avoid default and
			// NoUse keep the ApplicationDefaults value. setDefaults never assigns Prefer, so it
			// has to come from a later setFlag.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.FixedRopeRoutes) == RouteFlag.Prefer )
			{
				mMalusNS[PED_TRAIL.ordinal()][TRAIL_FIXED_ROPE.ordinal()] = 0;
			}
			// Preferring hiking trails puts 10 with Short, or 5 otherwise, on roads with and
			// without bicycle lanes, frees hiking trails and sets the bike-and-pedestrian row to 5
			// or 3. With Short, a road therefore costs a penalty of 10, a shared path 5 and a
			// hiking trail 0.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.HikingTrails) == RouteFlag.Prefer)
			{
				routeCalcOptions.setMalusNonBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 10: 5);
				routeCalcOptions.setMalusBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 10: 5);
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0;
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = (routeOptimizationSetting == RouteOptimizationEnum.Short? 5: 3); // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = (routeOptimizationSetting == RouteOptimizationEnum.Short? 5: 3); // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()]     = (routeOptimizationSetting == RouteOptimizationEnum.Short? 5: 3); // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = (routeOptimizationSetting == RouteOptimizationEnum.Short? 5: 3); // Experimental.
			}
			break;
		case Car:
			// Passenger ferries are excluded before the Ferries flag is read, and the Avoid and
			// NoUse branches touch only the car and reserved ferry cells, so passenger ferries
			// stay excluded for cars in every case.
			mMalusNS[RAIL_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= NO_USE;
			mMalusNS[SHIP_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= NO_USE;

			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Ferries) == RouteFlag.Avoid)
			{
				mMalusNS[RAIL_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]			= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= 30;

				mMalusNS[SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         = 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= 30;
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Ferries) == RouteFlag.NoUse)
			{
				mMalusNS[RAIL_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]			= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= NO_USE;

				mMalusNS[SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         = NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= NO_USE;
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Tunnels) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusTunnel(30);
			}
			// Highways Avoid raises the Autobahn penalty from 0 to 30. Toll (30) and road change
			// (750, already the constructor value for cars) follow the same pattern of reacting
			// only to Avoid.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Highways) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusAutobahn(30);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Toll) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusToll(30);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.RoadChange) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusChangeRoad(750);
			}
			routeCalcOptions.setMalusOneWayWrongDirection(0);
			break;
		case MotorBike:
			// The motorbike branch matches the car branch step for step: the same passenger ferry
			// exclusion, the same Avoid penalties and a one-way penalty of 0.
			mMalusNS[RAIL_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= NO_USE;
			mMalusNS[SHIP_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= NO_USE;

			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Ferries) == RouteFlag.Avoid)
			{
				mMalusNS[RAIL_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]			= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= 30;

				mMalusNS[SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         = 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= 30;
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Ferries) == RouteFlag.NoUse)
			{
				mMalusNS[RAIL_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]			= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= NO_USE;

				mMalusNS[SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         = NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]				= NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]			   	= NO_USE;
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Tunnels) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusTunnel(30);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Highways) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusAutobahn(30);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Toll) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusToll(30);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.RoadChange) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusChangeRoad(750);
			}
			routeCalcOptions.setMalusOneWayWrongDirection(0);

			break;
		case Bearing:
		default:
			// Reached by Bearing, TouringBike and PedelecBike. Worked example with the touring
			// defaults: CarRoads Avoid with BicyclePaths Use matches neither combined check, so
			// the constructor's 15 or 8 stays. HikingTrails Avoid and Bypaths NoUse have no
			// branch, RoadChange Avoid gives 750 and AgainstOneWay NoUse gives -1. UnpavedRoads
			// NoUse leaves bypath 0, 0, NO_USE, 10 and hiking 0, 10, NO_USE, 10.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.CarRoads) == RouteFlag.Use)
			{
				routeCalcOptions.setMalusNonBicycleLaneRoad(0);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.CarRoads) == RouteFlag.Avoid &&
					userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.BicyclePaths) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusNonBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
				routeCalcOptions.setMalusBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
				// Set the paved parts of the bike and ped paths high. They are treated as main roads otherwise.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = 20; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 20; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.CarRoads) == RouteFlag.Avoid &&
					userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.BicyclePaths) == RouteFlag.NoUse)
			{
				routeCalcOptions.setMalusNonBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
				routeCalcOptions.setMalusBicycleLaneRoad(routeOptimizationSetting == RouteOptimizationEnum.Short? 15: 8);
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = NO_USE; // Experimental.
			}
			if(userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Ferries) == RouteFlag.Avoid)
			{
				mMalusNS[RAIL_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         = 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED2.ordinal()]					= 30;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED3.ordinal()]					= 30;

				mMalusNS[SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         = 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]					= 30;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]					= 30;
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Ferries) == RouteFlag.NoUse)
			{
				mMalusNS[RAIL_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         = NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED2.ordinal()]					= NO_USE;
				mMalusNS[RAIL_FERRY.ordinal()][FT_RESERVED3.ordinal()]					= NO_USE;

				mMalusNS[SHIP_FERRY.ordinal()][FerryType.FT_CAR.ordinal()]         = NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_PASSENGER.ordinal()]				= NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED2.ordinal()]					= NO_USE;
				mMalusNS[SHIP_FERRY.ordinal()][FT_RESERVED3.ordinal()]					= NO_USE;
			}
			// A Bearing list holds only Ferries and Tunnels, so for Bearing every other check in
			// this branch finds null and is skipped, except the one-way check, whose else branch
			// still applies.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Bypaths) == RouteFlag.Use)
			{
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Bypaths) == RouteFlag.Avoid)
			{
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 50; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 50; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 50; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 50; // Experimental.
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.HikingTrails) == RouteFlag.Use)
			{
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0;
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.HikingTrails) == RouteFlag.NoUse)
			{
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = NO_USE; // Experimental.
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.BicyclePaths) == RouteFlag.Avoid)
			{
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 20; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = 20; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 20; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.BicyclePaths) == RouteFlag.NoUse)
			{
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = NO_USE; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = NO_USE; // Experimental.
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.Tunnels) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusTunnel(30);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.ExtremeSlopeDown) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusExtremeSlopeDown(20);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.RoadChange) == RouteFlag.Avoid)
			{
				routeCalcOptions.setMalusChangeRoad(750);
			}
			// A missing entry counts like any flag other than NoUse and gives 0, which is what
			// Bearing gets.
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.AgainstOneWay) == RouteFlag.NoUse)
			{
				routeCalcOptions.setMalusOneWayWrongDirection(-1);
			}
			else
			{
				routeCalcOptions.setMalusOneWayWrongDirection(0);
			}
			if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.UnpavedRoads) == RouteFlag.Use)
			{	// Check over unpaved roads.
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0;
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0;
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = 0; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.UnpavedRoads) == RouteFlag.Avoid)
			{
				// Set the unpaved parts of the bypaths, hiking trails and bike and ped paths high.
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = 50; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = 50; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = 50; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 0; // Experimental.
			}
			else if (userProfile.getRouteAvoidTypes().getFlag(RouteAvoidTypeEnum.UnpavedRoads) == RouteFlag.NoUse)
			{
				mMalusNS[BYPATH.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BYPATH.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BYPATH.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 10; // Experimental.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_SOLID.ordinal()] 	 = 10; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[HIKING_TRAIL.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 10; // Experimental.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_ASPHALTIC.ordinal()] = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_SOLID.ordinal()] 	 = 0; // ASPHALTIC and SOLID correspond to paved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_DIRT.ordinal()] 	 = NO_USE; // DIRT and UNKNOWN correspond to unpaved.
				mMalusNS[BIKE_AND_PED.ordinal()][SURFACE_UNKNOWN.ordinal()]  = 10; // Experimental.
			}
			break;
		}
		// Every path through the switch ends here, so this overload never returns null, even for
		// Bearing.
		return routeCalcOptions;
	}
	
	public TourGuidanceOptions getTourGuidanceOptions (KindOfDestination kindOfDestination, boolean reverseRoute)
	{
		
		// The object from ApplicationDefaults is only read. A new object is returned with its
		// radii, suspend distance and reach thresholds, plus the destination kind and reverse
		// direction from the caller.
		TourGuidanceOptions tourGuidanceOptions = mApplicationDefaults.getTourGuidanceOptions();
		
		return new TourGuidanceOptions(	kindOfDestination,
				tourGuidanceOptions.getRadiusModeAToA(),
				tourGuidanceOptions.getRadiusHoleAToA(),
				tourGuidanceOptions.getRadiusDelayTurnAround(),
				tourGuidanceOptions.getAutoSuspendDistance(),
				reverseRoute,
				tourGuidanceOptions.getReachDestinationRadiusDistance(),
				tourGuidanceOptions.getReachDestinationRadiusTime());
	}
	
	public TrackBearingOptions getTrackBearingOptions(boolean reverseRoute)
	{
		// Builds a new object from the default corridor width, direction change distance and arrow
		// length, with the reverse flag taken from the caller.
		TrackBearingOptions trackBearingOptions = mApplicationDefaults.getTrackBearingOptions();
		
		return new TrackBearingOptions(	reverseRoute,
				trackBearingOptions.getCorridorWidth(),
				trackBearingOptions.getDirectionChangeDistance(),
				trackBearingOptions.getArrowLength());
	}
	
	public TourBearingOptions getTourBearingOptions (KindOfDestination kindOfDestination)
	{
		
		// Keeps the default reach radii for distance and time, and only the destination kind comes
		// from the caller.
		TourBearingOptions tourBearingOptions = mApplicationDefaults.getTourBearingOptions();
		
		return new TourBearingOptions(	kindOfDestination,
				tourBearingOptions.getReachDestinationRadiusDistance(),
				tourBearingOptions.getReachDestinationRadiusTime());
	}
	
	public LoadGpxTrackOptions getLoadGpxTrackOptions( String mFileName, String mTrackName, int nTrackIndex )
	{
		// The caller supplies the file, track name and index, and the filter distance always comes
		// from ApplicationDefaults.
		return new LoadGpxTrackOptions( mFileName, mTrackName, nTrackIndex, mApplicationDefaults.getLoadGPXTrackOptionsFilterDistance() );
	}
	
	public TrackRoutingOptions getTrackRoutingOptions(boolean routeInReverse)
	{
		// Builds a new object from the default match radius, initial search radius and track-lost
		// handling, with the reverse flag taken from the caller.
		TrackRoutingOptions trackRoutingOptions 	= mApplicationDefaults.getTrackRoutingOptions();
		
		return new TrackRoutingOptions(	routeInReverse,
				trackRoutingOptions.getMatchRadius(),
				trackRoutingOptions.getInitialSearchRadius(),
				trackRoutingOptions.getTrackLostHandling()
				);
	}
}
