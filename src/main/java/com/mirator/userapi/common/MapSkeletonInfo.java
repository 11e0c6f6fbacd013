package com.mirator.userapi.common;

/**
 * This class represents the MapSkeletonInfo data structure.
 *
 * MapSkeletonInfo holds the file name, version and area id of a map skeleton.
 */
public class MapSkeletonInfo {

  /**
   * The file name of the map skeleton.
   */
  private String mSkeletonFile;

  /**
   * The skeleton version.
   */
  private int mSkeletonVersion;

  /**
   * The skeleton area id.
   */
  private int mAreaId;

  /**
   * Constructor
   */
  public MapSkeletonInfo(String a_skeletonFile,
                         int a_skeletonVersion,
                         int a_areaId) {

    // Values are stored as given. There are no setters, so they stay fixed after construction.
    mSkeletonFile = a_skeletonFile;
    mSkeletonVersion = a_skeletonVersion;
    mAreaId = a_areaId;

  }

  // Getters

  public String getFilename() {
    return mSkeletonFile;
  }

  public int getVersion() {
    return mSkeletonVersion;
  }

  public int getAreaId() {
    return mAreaId;
  }

}
