/*
 * Reads a bundled JSON asset of application defaults once, at construction, and answers typed
 * lookups against the parsed tree. Getters pick a top-level section (per user profile, per road
 * user, or a named block such as "TourGuidanceOptions") and read ints, booleans or int arrays with
 * org.json's opt methods. They either return those values or wrap them in user-API option objects,
 * some of whose fields are fixed in code. Absent keys inside a section read as 0 or false, but any
 * section a getter navigates into must exist in the asset.
 */
package com.mirator.fona.model.preferences;

import android.content.res.AssetManager;

import com.mirator.fona.model.FonaModelException;
import com.mirator.fona.model.tour.RouteOptionsService.RouteOptimizationEnum;
import com.mirator.fona.model.tour.RouteOptionsService.SpeedProfile;
import com.mirator.fona.model.tour.RouteOptionsService.UserProfile;
import com.mirator.userapi.common.KindOfDestination;
import com.mirator.userapi.common.RouteCalcOptions.RoadUser;
import com.mirator.userapi.common.TLHandling;
import com.mirator.userapi.common.TourBearingOptions;
import com.mirator.userapi.common.TourGuidanceOptions;
import com.mirator.userapi.common.TrackBearingOptions;
import com.mirator.userapi.common.TrackRoutingOptions;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationDefaults {

	/**
	 * Opened through the AssetManager handed to the constructor, so the path is relative to the
	 * app's assets.
	 */
	private static final String APPLICATION_PREF_NAME = "applicationpref.json";
	
	/**
	 * Parsed root object, assigned by the constructor; every getter reads from it.
	 */
	JSONObject mJsonObj;
	
	public ApplicationDefaults(AssetManager am) {
		mJsonObj = load(am);
	}
	
	/**
	 * Sizes the buffer from available(), reads the asset, decodes it with the platform default
	 * charset and parses it. IOException and JSONException are both rethrown as
	 * FonaModelException, so a bad asset makes construction fail. Because the constructor calls
	 * this protected method, an override in a subclass runs before that subclass's field
	 * initialisers.
	 */
	protected JSONObject load(AssetManager am) {
		try {
			InputStream is = am.open(APPLICATION_PREF_NAME);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			String jsonData = new String(buffer);

			is.close();
			return new JSONObject(jsonData);
		
		} catch (IOException e1) {
			throw new FonaModelException(e1);
		} catch (JSONException e2) {
			throw new FonaModelException(e2);
		}
	}
	
	public String getDefaultUserProfile() {
		return mJsonObj.optString("defaultProfile");		
	}
	
	/**
	 * The profile's name selects its own top-level section; an absent "costFactorLength" reads as
	 * 0.
	 */
	public int getCostFactorLength(UserProfile userProfile) {
		JSONObject o = mJsonObj.optJSONObject(userProfile.getUserProfileName());
		return o.optInt("costFactorLength");
	}

	public int getCostFactorTime(UserProfile userProfile) {
		JSONObject o = mJsonObj.optJSONObject(userProfile.getUserProfileName());
		return o.optInt("costFactorTime");
	}

	/**
	 * Copies the profile's "malusNonStreet" array element by element; entries that are not numbers
	 * become 0 through optInt.
	 */
	public int[] getMalusNonStreetArray(UserProfile userProfile) {
		JSONObject o = mJsonObj.optJSONObject(userProfile.getUserProfileName());
		JSONArray arr = o.optJSONArray("malusNonStreet");
		int[] array = new int[arr.length()];
		for (int i = 0; i < arr.length(); i++) {
			array[i] = arr.optInt(i);
		}
		return array;
	}

	/**
	 * Builds the key into "RadiusPerNetwork" from road user and optimisation: BICYCLE with Hilly
	 * gives "BikeHilly", PEDESTRIAN with Plane gives "PedPlane", CAR gives "Car" whatever the
	 * optimisation. A road user outside the four handled keeps the "Bike" prefix.
	 */
	public int[] getRadiusPerNetwork(RoadUser roadUser, RouteOptimizationEnum routeOptimization) {
		String roadUserText = "Bike";
		if (roadUser == RoadUser.BICYCLE) {
			roadUserText = "Bike";
		} else if (roadUser == RoadUser.PEDESTRIAN) {
			roadUserText = "Ped";
		} else if (roadUser == RoadUser.CAR) {
			roadUserText = "Car";
		} else if (roadUser == RoadUser.MOTORBIKE) {
			roadUserText = "MotorBike";
		}
		
		// Car and motorbike have one array each, so no optimisation suffix is appended.
		if ((roadUser == RoadUser.CAR) || (roadUser == RoadUser.MOTORBIKE)) {
			// ok, road user text is identical json name
		} else {

			if (routeOptimization == RouteOptimizationEnum.Hilly) {
				roadUserText += "Hilly";
			} else if (routeOptimization == RouteOptimizationEnum.Plane) {
				roadUserText += "Plane";
			} else if (routeOptimization == RouteOptimizationEnum.Short) {
				roadUserText += "Short";
			} else {
				// Any other or null optimisation value falls back to the "Short" variant.
				roadUserText += "Short";
			}
		}
		
		JSONObject o = mJsonObj.optJSONObject("RadiusPerNetwork");
		JSONArray arr = o.optJSONArray(roadUserText);
		int[] array = new int[arr.length()];
		for (int i = 0; i < arr.length(); i++) {
			array[i] = arr.optInt(i);
		}
		return array;
	}

	/**
	 * The array name comes from the UserProfile's speed profile, not from the profile's JSON
	 * section.
	 */
	public int[] getSpeedSettings(UserProfile userProfile) {
		
		SpeedProfile sp = userProfile.getSpeedProfile();
		
		JSONObject o = mJsonObj.optJSONObject("Speeds");
		JSONArray arr = o.optJSONArray(sp.getSpeedProfile());
		int[] array = new int[arr.length()];
		for (int i = 0; i < arr.length(); i++) {
			array[i] = arr.optInt(i);
		}
		return array;
	}

	public int getOptimizationSetting(UserProfile userProfile) {
		
		JSONObject o = mJsonObj.optJSONObject(userProfile.getUserProfileName());
		return o.optInt("optimizationSetting");
	}

	public int getSpeedProfileId(UserProfile userProfile) {
		JSONObject o = mJsonObj.optJSONObject(userProfile.getUserProfileName());
		return o.optInt("speedProfile");
	}

	/**
	 * Same optimisation-to-key mapping as getRadiusPerNetwork without a road-user prefix, e.g.
	 * Plane selects the "Plane" array of "CostFactorMalusSettings"; anything else selects "Short".
	 */
	public int[] getCostFactorMalusSettings(RouteOptimizationEnum routeOptimization) {
		String costFactorMalusTxt = "Short";
		if (routeOptimization == RouteOptimizationEnum.Hilly) {
			costFactorMalusTxt = "Hilly";
		} else if (routeOptimization == RouteOptimizationEnum.Plane) {
			costFactorMalusTxt = "Plane";
		} else if (routeOptimization == RouteOptimizationEnum.Short) {
			costFactorMalusTxt = "Short";
		} else {
			costFactorMalusTxt = "Short";
		}

		JSONObject o = mJsonObj.optJSONObject("CostFactorMalusSettings");
		JSONArray arr = o.optJSONArray(costFactorMalusTxt);
		int[] array = new int[arr.length()];
		for (int i = 0; i < arr.length(); i++) {
			array[i] = arr.optInt(i);
		}
		return array;
	}

	public int getUnreachableDestinationDistance() {
		return mJsonObj.optInt("UnreachableDestinationDistance");		
	}

	/**
	 * Both radii come from "TourBearingOptions"; the destination kind is fixed to NORMAL.
	 */
	public TourBearingOptions getTourBearingOptions() {
		int v1 = mJsonObj.optJSONObject("TourBearingOptions").optInt("ReachDestinationRadiusDistance");
		int v2 = mJsonObj.optJSONObject("TourBearingOptions").optInt("ReachDestinationRadiusTime");
		
		return new TourBearingOptions(KindOfDestination.NORMAL, v1, v2);
	}

	public TrackBearingOptions getTrackBearingOptions() {
		int v1 = mJsonObj.optJSONObject("TrackBearingOptions").optInt("CorridorWidth");
		int v2 = mJsonObj.optJSONObject("TrackBearingOptions").optInt("DirectionChangeDistance");
		int v3 = mJsonObj.optJSONObject("TrackBearingOptions").optInt("ArrowLength");

		// The leading flag is always false here; only the three distances come from the asset.
		return new TrackBearingOptions(false, v1,  v2,  v3);
	}

	public TrackRoutingOptions getTrackRoutingOptions() {
		int v1 = mJsonObj.optJSONObject("TrackRoutingOptions").optInt("MatchRadius");
		int v2 = mJsonObj.optJSONObject("TrackRoutingOptions").optInt("InitialSearchRadius");
		// The flag is fixed to false and handling to CREATE_SEGMENTS; only the two radii are
		// configurable.
		return new TrackRoutingOptions(false, v1, v2, TLHandling.CREATE_SEGMENTS);
	}

	public TourGuidanceOptions getTourGuidanceOptions() {
		
		int v1 = mJsonObj.optJSONObject("TourGuidanceOptions").optInt("RadiusModeAToA");
		int v2 = mJsonObj.optJSONObject("TourGuidanceOptions").optInt("RadiusHoleAToA");
		int v3 = mJsonObj.optJSONObject("TourGuidanceOptions").optInt("RadiusDelayTurnAround");
		int v4 = mJsonObj.optJSONObject("TourGuidanceOptions").optInt("AutoSuspendDistance");
		// optBoolean gives false when "AllowToInvertRoute" is absent; v5==1 below passes that same
		// boolean on.
		int v5 = mJsonObj.optJSONObject("TourGuidanceOptions").optBoolean("AllowToInvertRoute") ? 1 : 0;
		int v6 = mJsonObj.optJSONObject("TourGuidanceOptions").optInt("ReachDestinationRadiusDistance");
		int v7 = mJsonObj.optJSONObject("TourGuidanceOptions").optInt("ReachDestinationRadiusTime");
		
		return new TourGuidanceOptions(KindOfDestination.NORMAL, v1, v2, v3, v4, v5==1, v6, v7);
	}

	/**
	 * Reads "GPXTrackOptions", which is a different section from "GpxTracks" in
	 * getGpxTrackFilterDistance because JSON keys are case-sensitive.
	 */
	public int getLoadGPXTrackOptionsFilterDistance() {
		return mJsonObj.optJSONObject("GPXTrackOptions").optInt("FilterDistance");		
	}

	public int getTourDestinationSearchRadius() {
		return mJsonObj.optJSONObject("TourDestination").optInt("SearchRadius");		
	}
	
	public int getGpxTrackFilterDistance() {
		return mJsonObj.optJSONObject("GpxTracks").optInt("FilterDistance");		
	}

	public int getElevationHistoryLength() {
		return mJsonObj.optJSONObject("ElevationProfile").optInt("HistoryLength");
	}
	
	public int getElevationFutureLength() {
		return mJsonObj.optJSONObject("ElevationProfile").optInt("FutureLength");
	}
	
	public int getElevationMinDistance() {
		return mJsonObj.optJSONObject("ElevationProfile").optInt("MinDistance");
	}	
	
	/**
	 * Kilometre and mile limits are separate entries; neither is derived from the other.
	 */
	public int getLoopMaxDistanceKm() {
		return mJsonObj.optJSONObject("Loop").optInt("MaxDistanceKm");
	}
	public int getLoopMaxDistanceMiles() {
		return mJsonObj.optJSONObject("Loop").optInt("MaxDistanceMiles");
	}

	public int getInterpolatorOffset() {
		return mJsonObj.optInt("InterpolatorOffset");
	}

	public int getMapMinimumZoomLevel() {
		return mJsonObj.optInt("MapMinimumZoomLevel");		
	}

	public int getMapMaximumZoomLevel() {
		return mJsonObj.optInt("MapMaximumZoomLevel");		
	}

	public int getMaxNumberOfCrashLogFiles() {
		return mJsonObj.optJSONObject("CrashLogOptions").optInt("MaxCrashLogFiles");
	}

	/**
	 * The dump limit sits in the same "CrashLogOptions" section under "MaxBreakpadDumpFiles".
	 */
	public int getMaxNumberOfCrashDumpFiles() {
		return mJsonObj.optJSONObject("CrashLogOptions").optInt("MaxBreakpadDumpFiles");
	}
}
