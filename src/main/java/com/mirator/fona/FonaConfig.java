/*
 * Holds the persisted engine configuration and resolves the directories the engine reads from and
 * writes to. Stored values are read through the PreferenceBase load with a schema version, and
 * setDefaultValues supplies buffer limits, filter, matcher, sensor fusion and recorder settings.
 * Path getters combine three roots: a FONA folder on primary external storage, secondary external
 * storage volumes found through ContextCompat, and an internal resources directory that must be
 * set after the bundled assets are copied. Several getters create their directory on demand.
 * FonaApplication sets the internal directory and the compass flag after each load.
 */
package com.mirator.fona;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.mirator.fona.model.IFonaConfig;
import com.mirator.fona.model.preferences.PreferenceBase;
import com.mirator.fona.model.voiceguidance.VoiceGuidanceSettings;
import com.mirator.fona.model.weather.WeatherSettings;
import com.mirator.userapi.common.BufferLimits;
import com.mirator.userapi.common.GpxRecorderConfig;
import com.mirator.userapi.common.MapmatcherConfig;
import com.mirator.userapi.common.SensorfusionConfig;
import com.mirator.userapi.common.SensorfusionModeOptions;
import com.mirator.userapi.common.StandstillfilterConfig;

import java.io.File;
import java.util.ArrayList;

public class FonaConfig extends PreferenceBase implements IFonaConfig
{
	/**
	 * Subfolder name under which map and DTM region data are looked up on every storage root.
	 */
	public final static String MAP_REGIONS = "MapRegions";
	private final static String RECORDED_TRACKS = "RecordedTracks";
	private final static String TRANSFERRED_TRACKS = "TransferredTracks";
	private final static String WAYPOINTS = "Waypoints";
	/**
	 * Folder on primary external storage holding downloads, simulation files, waypoints, tracks
	 * and crash logs.
	 */
	private final static String APPLICATION_DATA_SUBDIR = "FONA";

	// base directory of the resources copied from the assets
	private String mInternalResourcesBaseDir;

	// the values below lead to 50MB DAL data
	private final static int DAL_FREE_BUFFER_LIMIT = 30 * 1048576;
	/**
	 * Values are bytes: 1048576 is 2 to the power 20, so 40 * 1048576 = 41943040. Each group keeps
	 * free < weak < hard.
	 */
	private final static int DAL_WEAK_BUFFER_LIMIT = 40 * 1048576;
	private final static int DAL_HARD_BUFFER_LIMIT = 50 * 1048576;

	// the values below lead to 64MB Map data
	private final static int MAP_FREE_BUFFER_LIMIT = 50 * 1048576;
	private final static int MAP_WEAK_BUFFER_LIMIT = 60 * 1048576;
	private final static int MAP_HARD_BUFFER_LIMIT = 64 * 1048576;

	// the values below lead to 4MB DTM data
	private final static int DTM_FREE_BUFFER_LIMIT = 2 * 1048576;
	private final static int DTM_WEAK_BUFFER_LIMIT = 3 * 1048576;
	private final static int DTM_HARD_BUFFER_LIMIT = 4 * 1048576;

	// the values below lead to 30MB MapRenderer data
	private final static int RASTER_FREE_BUFFER_LIMIT = 20 * 1048576;
	private final static int RASTER_WEAK_BUFFER_LIMIT = 25 * 1048576;
	private final static int RASTER_HARD_BUFFER_LIMIT = 30 * 1048576;

	/**
	 * Schema version handed to the base load together with the file name.
	 */
	private final static int PREF_VERSION = 4;

	/**
	 * Transient and assigned by load after the stored values are read, so it is null on an
	 * instance built by the constructor alone.
	 */
	private transient Context mContext;

	/**
	 * Filled by setDefaultValues and handed to the engine through the IFonaConfig getters.
	 */
	private BufferLimits mDalBufferLimits;
	private BufferLimits mMapDataBufferLimits;
	private BufferLimits mRasterBufferLimits;
	private BufferLimits mDtmBufferLimits;

	private StandstillfilterConfig mStandstillfilterConfig;
	private MapmatcherConfig mMapmatcherConfig;
	private SensorfusionConfig mSensorfusionConfig;
	private GpxRecorderConfig mGpxRecorderConfig;

	private int mClickableMapRadius;
	private VoiceGuidanceSettings mVoiceGuidanceSettings;
	private WeatherSettings mWeatherSettings;
	/**
	 * Overwritten from MapUserPreferences by FonaApplication each time the config is loaded.
	 */
	private boolean mCompassActive;

	public FonaConfig(String name)
	{
		super(name);
	}

	public static FonaConfig load(String fileName, Context context)
	{
		// The stored values come from the base loader; only the context has to be attached here.
		FonaConfig preferences = load(fileName, FonaConfig.class, PREF_VERSION);
		preferences.mContext = context;

		return preferences;
	}

	/**
	 * Queries Environment on every call, so a change of primary storage is seen by the next path
	 * lookup.
	 */
	private String getExternalResourcesBaseDir()
	{
		return Environment.getExternalStorageDirectory().getPath() + File.separator + APPLICATION_DATA_SUBDIR;
	}

	public void setInternalResourcesBaseDir(String internalResourcesBaseDir)
	{
		mInternalResourcesBaseDir = internalResourcesBaseDir;
	}

	@Override
	public String getMapConfigFilePath()
	{
		// Depends on setInternalResourcesBaseDir having been called with the directory of the
		// copied assets.
		return mInternalResourcesBaseDir + File.separator + "MapConfigs" + File.separator + "MapConfig_Day_0.bin";
	}

	@Override
	public ArrayList<String> getMapDataPaths()
	{
		// Builds the search list in a fixed order, primary external first, then secondary volumes,
		// then internal. Example: with a primary and one SD card whose app folder has MapRegions,
		// the result is FONA/MapRegions, the SD card MapRegions, then the internal MapRegions.
		ArrayList<String> mapDataPaths = new ArrayList<String>();

		mapDataPaths.add(getExternalResourcesBaseDir() + File.separator + MAP_REGIONS);

		File[] externalStorages = ContextCompat.getExternalFilesDirs(mContext, null);
		// Index 0 is the primary volume's app folder and is skipped, since the primary FONA folder
		// is already listed; entries for unmounted volumes can be null.
		if (externalStorages != null && externalStorages.length > 1)
		{
			for (int i = 1; i < externalStorages.length; i++)
			{
				if (externalStorages[i] != null && externalStorages[i].canRead() && externalStorages[i].canWrite())
				{
					String externalResBase = externalStorages[i].getAbsolutePath() + File.separator + MAP_REGIONS;
					File file = new File(externalResBase);
					// Only existing region directories are passed on, so empty secondary volumes
					// add nothing.
					if (!file.exists() || !file.isDirectory())
					{
						continue;
					}

					mapDataPaths.add(externalResBase);
				}
			}
		}

		// same internal resources base dir as the map renderer
		mapDataPaths.add(mInternalResourcesBaseDir + File.separator + MAP_REGIONS);

		return mapDataPaths;
	}

	/**
	 * Unlike getMapDataPaths, secondary volumes are added as their app folder root without the
	 * MapRegions subfolder and without an existence check, and no internal path is included.
	 */
	public ArrayList<String> getPossibleMapDataPaths()
	{
		ArrayList<String> storages = new ArrayList<String>();

		storages.add(getExternalResourcesBaseDir() + File.separator + MAP_REGIONS);

		File[] externalStorages = ContextCompat.getExternalFilesDirs(mContext, null);
		if (externalStorages != null && externalStorages.length > 1)
		{
			for (int i = 1; i < externalStorages.length; i++)
			{
				if (externalStorages[i] != null && externalStorages[i].canRead() && externalStorages[i].canWrite())
				{
					storages.add(externalStorages[i].getAbsolutePath());
				}
			}
		}

		return storages;
	}

	//returns the 'Announcer' directory inside the internal resources base dir as voice guidance directory
	@Override
	public String getVoiceGuidanceDir()
	{
		return mInternalResourcesBaseDir + File.separator + "Announcer";
	}

	//returns a string containing '/sdcard/FONA/Simulation' as expanded sim directory
	@Override
	public String getSimulationDir()
	{
		return getExternalResourcesBaseDir() + File.separator + "Simulation";
	}

	//returns a string containing '/sdcard/FONA/Downloads' as the expanded download directory
	@Override
	public String getDownloadDir()
	{
		return getExternalResourcesBaseDir() + File.separator + "Downloads";
	}

	//returns a string containing '/sdcard/FONA/Waypoints' as the expanded waypoint directory, creating it if needed
	@Override
	public String getWaypointsDir()
	{
		// The absolute path is returned whether or not mkdirs succeeds.
		File waypoints = new File(getExternalResourcesBaseDir() + File.separator + WAYPOINTS);
		if (!waypoints.exists())
		{
			waypoints.mkdirs();
		}

		return waypoints.getAbsolutePath();
	}

	//returns the internal resources base dir as MapRenderer base resources directory
	@Override
	public String getMaprendererResourcesBaseDir()
	{
		// same internal resources base dir as the map data
		return mInternalResourcesBaseDir;
	}

	@Override
	public ArrayList<String> getDtmPaths()
	{
		// Same search as getMapDataPaths, except that no internal directory is appended.
		ArrayList<String> dtmPaths = new ArrayList<String>();

		// add path in external directory by default
		dtmPaths.add(getExternalResourcesBaseDir() + File.separator + MAP_REGIONS);

		File[] externalStorages = ContextCompat.getExternalFilesDirs(mContext, null);
		if (externalStorages != null && externalStorages.length > 1)
		{
			// only add existing map region directories on the secondary storages
			for (int i = 1; i < externalStorages.length; i++)
			{
				if (externalStorages[i] != null && externalStorages[i].canRead() && externalStorages[i].canWrite())
				{
					String externalResBase = externalStorages[i].getAbsolutePath() + File.separator + MAP_REGIONS;
					File file = new File(externalResBase);
					if (!file.exists() || !file.isDirectory())
					{
						continue;
					}

					dtmPaths.add(externalResBase);
				}
			}
		}

		return dtmPaths;
	}

	@Override
	public String getRecordedTracksDir()
	{
		File recordedTracks = new File(getExternalResourcesBaseDir() + File.separator + RECORDED_TRACKS);

		if (!recordedTracks.exists())
		{
			recordedTracks.mkdirs();
		}

		return recordedTracks.getAbsolutePath();
	}

	public String getTransferredTracksDir()
	{
		File transferredTracks = new File(getExternalResourcesBaseDir() + File.separator + TRANSFERRED_TRACKS);

		if (!transferredTracks.exists())
		{
			transferredTracks.mkdirs();
		}

		return transferredTracks.getAbsolutePath();
	}

	public String getCrashlogDir()
	{
		// The FONA folder itself serves as crash log directory; FonaApplication passes it to its
		// exception handler and to UnavService.
		File file = new File(getExternalResourcesBaseDir());

		if (!file.exists())
		{
			file.mkdirs();
		}

		return file.getAbsolutePath();
	}

	@Override
	public void setDefaultValues()
	{
		// Left for setInternalResourcesBaseDir to overwrite once assets are copied.
		mInternalResourcesBaseDir = "";

		// Arguments go in weak, free, hard order, so DAL gets 40, 30 and 50 times 1048576 bytes.
		mDalBufferLimits = new BufferLimits(DAL_WEAK_BUFFER_LIMIT, DAL_FREE_BUFFER_LIMIT, DAL_HARD_BUFFER_LIMIT);
		mMapDataBufferLimits = new BufferLimits(MAP_WEAK_BUFFER_LIMIT, MAP_FREE_BUFFER_LIMIT, MAP_HARD_BUFFER_LIMIT);
		mDtmBufferLimits = new BufferLimits(DTM_WEAK_BUFFER_LIMIT, DTM_FREE_BUFFER_LIMIT, DTM_HARD_BUFFER_LIMIT);
		mRasterBufferLimits = new BufferLimits(RASTER_WEAK_BUFFER_LIMIT, RASTER_FREE_BUFFER_LIMIT,
				RASTER_HARD_BUFFER_LIMIT);

		// timeSpanSpeedThreshold = 6.0 (kmh)
		// timeSpanToFilterBehind = 3.0 (s)
		// timeSpanToFilterAhead = 3.0 (s)
		// timeSpanNoGPSToStop = 40.0 (s)
		// gapToCurrentSpeedOptimum = 5.0 (s)
		// ECorrectionModes correctionMode = disabled
		// int64_t correctBiasGapToStandStill = 0 (ms)
		mStandstillfilterConfig = new StandstillfilterConfig(6, 3, 3, 40, 5, false, 0);

		// spatialHorizon = 20 (m)
		// temporalHorizonNoGPS = 5000 (ms)
		// bestMapmatchingTimeSpan = 9 (s)
		// preventMapmatchingOverstepping = true
		// EPositionModes positionMode = live
		// int32_t recoveryGPSTime = 1000 (ms)
		mMapmatcherConfig = new MapmatcherConfig(20, 5000, 9, true, 0, 1000);

		// spatialHorizon = 16 (m)
		// temporalHorizon = 25 (s)
		// EAccelModes accelMode = auto
		// EGyroModes gyroMode = auto
		// bool gpsSpeedAllowed = true
		// EVelMatchModes velMatchMode = auto
		mSensorfusionConfig = new SensorfusionConfig(16, 25, SensorfusionModeOptions.SF_AUTO,
				SensorfusionModeOptions.SF_AUTO, true, SensorfusionModeOptions.SF_AUTO);

		mGpxRecorderConfig = new GpxRecorderConfig(51200000, true, true, true, 5120000, 0, 5, 20, 11330, 512000,
				new ArrayList<String>());

		mClickableMapRadius = 65;

		// The default VIBRATION makes getVoiceGuidanceUsesVibration return true.
		mVoiceGuidanceSettings = VoiceGuidanceSettings.VIBRATION;
		mWeatherSettings = WeatherSettings.OPEN_WEATHER_MAP;
	}

	@Override
	public BufferLimits getDalBufferLimits()
	{
		return mDalBufferLimits;
	}

	public void setDalBufferLimits(BufferLimits dalBufferLimits)
	{
		mDalBufferLimits = dalBufferLimits;
	}

	@Override
	public BufferLimits getMapDataBufferLimits()
	{
		return mMapDataBufferLimits;
	}

	public void setMapDataBufferLimits(BufferLimits mapDataBufferLimits)
	{
		mMapDataBufferLimits = mapDataBufferLimits;
	}

	@Override
	public BufferLimits getRasterBufferLimits()
	{
		return mRasterBufferLimits;
	}

	public void setRasterBufferLimits(BufferLimits rasterBufferLimits)
	{
		mRasterBufferLimits = rasterBufferLimits;
	}

	@Override
	public StandstillfilterConfig getStandstillfilterConfig()
	{
		return mStandstillfilterConfig;
	}

	public void setStandstillfilterConfig(StandstillfilterConfig standstillfilterConfig)
	{
		mStandstillfilterConfig = standstillfilterConfig;
	}

	@Override
	public MapmatcherConfig getMapmatcherConfig()
	{
		return mMapmatcherConfig;
	}

	public void setMapmatcherConfig(MapmatcherConfig mapmatcherConfig)
	{
		mMapmatcherConfig = mapmatcherConfig;
	}

	@Override
	public SensorfusionConfig getSensorfusionConfig()
	{
		return mSensorfusionConfig;
	}

	public void setSensorfusionConfig(SensorfusionConfig sensorfusionConfig)
	{
		mSensorfusionConfig = sensorfusionConfig;
	}

	@Override
	public BufferLimits getDtmBufferLimits()
	{
		return mDtmBufferLimits;
	}

	public void setDtmBufferLimits(BufferLimits dtmBufferLimits)
	{
		mDtmBufferLimits = dtmBufferLimits;
	}

	@Override
	public GpxRecorderConfig getGpxRecorderConfig()
	{
		return mGpxRecorderConfig;
	}

	public void setGpxRecorderConfig(GpxRecorderConfig gpxRecorderConfig)
	{
		mGpxRecorderConfig = gpxRecorderConfig;
	}

	public int getClickableMapRadius()
	{
		return mClickableMapRadius;
	}

	@Override
	public VoiceGuidanceSettings getVoiceGuidanceSettings()
	{
		return mVoiceGuidanceSettings;
	}

	@Override
	public boolean getVoiceGuidanceUsesVibration()
	{
		// True only for these three settings; any other value, null included, gives false, since
		// equals is called on the constants.
		return VoiceGuidanceSettings.ANNOUNCER_AND_VIBRATION.equals(
				mVoiceGuidanceSettings) || VoiceGuidanceSettings.BEEP_AND_VIBRATION.equals(
				mVoiceGuidanceSettings) || VoiceGuidanceSettings.VIBRATION.equals(mVoiceGuidanceSettings);
	}

	public void setVoiceGuidanceSettings(VoiceGuidanceSettings voiceGuidanceSettings)
	{
		mVoiceGuidanceSettings = voiceGuidanceSettings;
	}

	public WeatherSettings getWeatherSettings()
	{
		return mWeatherSettings;
	}

	public void setWeatherSettings(WeatherSettings weatherSettings) { mWeatherSettings = weatherSettings; }

	public void setCompassActive(boolean value)
	{
		mCompassActive = value;
	}

	@Override
	public boolean isCompassActive()
	{
		return mCompassActive;
	}
}
