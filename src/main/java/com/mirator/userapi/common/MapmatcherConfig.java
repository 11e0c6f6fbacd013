/*
 * Holds the map matcher settings as six plain fields: match and search radii, a wrong-direction
 * threshold, a tunnel extrapolation switch, and an extrapolation count and delta. Values come from
 * the full constructor or the defaults, and each can be changed later through its setter.
 */
package com.mirator.userapi.common;

/**
 * This object defines the configuration for the map matcher.
 */
public class MapmatcherConfig {

  /**
   * Match radius.
   */
  private int mMatchRadius;

  /**
   * Search radius.
   */
  private int mSearchRadius;

  /**
   * Threshold for moving in wrong direction.
   */
  private int mThresholdMoveWrongDir;

  /**
   * Whether tunnel extrapolation is enabled.
   */
  private boolean mEnableTunnelExtrapolation;

  /**
   * Extrapolation count used in position extrapolation
   */
  private int mExtrapolationCount;

  /**
   * Extrapolation delta used in position extrapolation
   */
  private int mExtrapolationDelta;

  /**
   * Constructor
   */
  public MapmatcherConfig(int a_matchRadius,
                          int a_searchRadius,
                          int a_thresholdMoveWrongDir,
                          boolean a_enableTunnelExtrapolation,
                          int a_extrapolationCount,
                          int a_extrapolationDelta) {

    // Stores every argument as given, with no range or consistency checks.
    mMatchRadius = a_matchRadius;
    mSearchRadius = a_searchRadius;
    mThresholdMoveWrongDir = a_thresholdMoveWrongDir;
    mEnableTunnelExtrapolation = a_enableTunnelExtrapolation;
    mExtrapolationCount = a_extrapolationCount;
    mExtrapolationDelta = a_extrapolationDelta;
  }

  /**
   * Default Constructor
   * Initializes fields with default values
   */
  public MapmatcherConfig() {
    super();
    // Defaults are match radius 20, search radius 5000, wrong-direction threshold 9, tunnel
    // extrapolation on, extrapolation count 0 and extrapolation delta 1000.
    mMatchRadius = 20;
    mSearchRadius = 5000;
    mThresholdMoveWrongDir = 9;
    mEnableTunnelExtrapolation = true;
    mExtrapolationCount = 0;
    mExtrapolationDelta = 1000;
  }

  // Getters and Setters

  public int getMatchRadius() {
    return mMatchRadius;
  }

  /**
   * Each setter overwrites its field directly without validation, so an instance stays mutable
   * after construction.
   */
  public void setMatchRadius(int a_matchRadius) {
    mMatchRadius = a_matchRadius;
  }

  public int getSearchRadius() {
    return mSearchRadius;
  }

  public void setSearchRadius(int a_searchRadius) {
    mSearchRadius = a_searchRadius;
  }

  public int getThresholdMoveWrongDir() {
    return mThresholdMoveWrongDir;
  }

  public void setThresholdMoveWrongDir(int a_thresholdMoveWrongDir) {
    mThresholdMoveWrongDir = a_thresholdMoveWrongDir;
  }

  public boolean isEnableTunnelExtrapolation() {
    return mEnableTunnelExtrapolation;
  }

  public void setEnableTunnelExtrapolation(boolean a_enableTunnelExtrapolation) {
    mEnableTunnelExtrapolation = a_enableTunnelExtrapolation;
  }

  public int getExtrapolationCount() {
    return mExtrapolationCount;
  }

  public void setExtrapolationCount(int a_extrapolationCount) {
    mExtrapolationCount = a_extrapolationCount;
  }

  public int getExtrapolationDelta() {
    return mExtrapolationDelta;
  }

  public void setExtrapolationDelta(int a_extrapolationDelta) {
    mExtrapolationDelta = a_extrapolationDelta;
  }

}
