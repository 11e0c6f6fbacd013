/*
 * Gson-mapped server entry that names a skeleton map file, its integer version and its area id.
 * The JSON keys are "AreaId", "MapName" and "Version".
 */
package com.mirator.fona.service.mymaps.entities;

import com.google.gson.annotations.SerializedName;

public class MapSkeletonServerInfo {

    @SerializedName("AreaId")
    private int mAreaId;

    @SerializedName("MapName")
    private String mSkeletonFile;

    @SerializedName("Version")
    private int mSkeletonVersion;

    /**
     * The constructor sets all three values. The setters let each one be changed afterwards.
     */
    public MapSkeletonServerInfo(String skeletonFile, int skeletonVersion, int areaId) {
        mSkeletonFile = skeletonFile;
        mSkeletonVersion = skeletonVersion;
        mAreaId = areaId;
    }

    public int getAreaId() {
        return mAreaId;
    }

    public String getSkeletonFile() {
        return mSkeletonFile;
    }

    /**
     * The parameter shadows the field, so this assignment needs this.
     */
    public void setSkeletonFile(String mSkeletonFile) {
        this.mSkeletonFile = mSkeletonFile;
    }

    public int getSkeletonVersion() {
        return mSkeletonVersion;
    }

    public void setSkeletonVersion(int mSkeletonVersion) {
        this.mSkeletonVersion = mSkeletonVersion;
    }

    public void setAreaId(int areaId) {
        mAreaId = areaId;
    }
}
