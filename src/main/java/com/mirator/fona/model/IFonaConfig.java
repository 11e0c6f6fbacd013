package com.mirator.fona.model;

import com.mirator.fona.model.voiceguidance.VoiceGuidanceSettings;
import com.mirator.userapi.common.BufferLimits;
import com.mirator.userapi.common.GpxRecorderConfig;
import com.mirator.userapi.common.MapmatcherConfig;
import com.mirator.userapi.common.SensorfusionConfig;
import com.mirator.userapi.common.StandstillfilterConfig;

import java.util.ArrayList;

/**
 * Configuration interface used by FonaModel.
 */
public interface IFonaConfig {
	/**
	 * Returns the base directory for data download.
	 * 
	 * @return the downloadDir
	 */
	public String getDownloadDir();

	/**
	 * Returns a list of map data paths.
	 * 
	 * @return list of map data paths
	 */
	public ArrayList<String> getMapDataPaths();

	/**
	 * Returns a list of DTM paths.
	 * 
	 * @return list of DTM paths
	 */
	public ArrayList<String> getDtmPaths();

	/**
	 * Returns the base directory for the recorder.
	 * 
	 * @return the recorded tracks directory
	 */
	public String getRecordedTracksDir();

	/**
	 * Returns the path of the default map configuration.
	 * 
	 * @return the mapConfigFilePath
	 */
	public String getMapConfigFilePath();

	/**
	 * Path containing track.trk for simulation
	 * 
	 * @return the simulation directory
	 */
	public String getSimulationDir();

	/**
	 * @return the mapmatcherConfig
	 */
	public MapmatcherConfig getMapmatcherConfig();

	/**
	 * @return the sensorfusionConfig
	 */
	public SensorfusionConfig getSensorfusionConfig();

	/**
	 * @return the standstillfilterConfig
	 */
	public StandstillfilterConfig getStandstillfilterConfig();

	/**
	 * @return the waypoints directory
	 */
	public String getWaypointsDir();

	/**
	 * @return whether the compass is active
	 */
	public boolean isCompassActive();

	/**
	 * @return the voice guidance directory
	 */
	public String getVoiceGuidanceDir();

	/**
	 * @return the voice guidance settings
	 */
	public VoiceGuidanceSettings getVoiceGuidanceSettings();

	/**
	 * @return whether voice guidance uses vibration
	 */
	public boolean getVoiceGuidanceUsesVibration();

	/**
	 * @return the gpxRecorderConfig
	 */
	public GpxRecorderConfig getGpxRecorderConfig();

	/**
	 * Returns the resources base directory of the map renderer.
	 */
	public String getMaprendererResourcesBaseDir();

	/**
	 * Buffer limits for map data. See {@link BufferLimits} for details.
	 */
	public BufferLimits getMapDataBufferLimits();

	/**
	 * Buffer limits for raster data.
	 */
	public BufferLimits getRasterBufferLimits();

	/**
	 * Buffer limits for DTM
	 */
	public BufferLimits getDtmBufferLimits();

	/**
	 * Buffer limits for the DAL
	 */
	public BufferLimits getDalBufferLimits();

}
