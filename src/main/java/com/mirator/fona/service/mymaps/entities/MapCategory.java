/*
 * Gson-mapped map category that holds a title, a "code" string kept in mFlag, and the list of
 * MapDetails in that category. The list can be supplied, replaced or created on first read.
 */
package com.mirator.fona.service.mymaps.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MapCategory {

    @SerializedName("title")
    private String mTitle;
    @SerializedName("maps")
    private List<MapDetails> mMapDetailsList;
    @SerializedName("code")
    private String mFlag;

    public MapCategory() {
    }

    /**
     * This copy constructor copies only the title and flag, so the copy starts with no maps. The
     * list stays null until getMapDetails replaces it with an empty one.
     */
    public MapCategory(MapCategory mapCategory) {
        mTitle = mapCategory.getTitle();
        mFlag = mapCategory.getFlag();
    }

    public MapCategory(String title, List<MapDetails> mapDetails, String flag) {
        setFlag(flag);
        mMapDetailsList = mapDetails;
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Creates the list lazily, so callers never get null. The returned list is the live field, so
     * adding to it changes this category.
     */
    public List<MapDetails> getMapDetails() {
        if (mMapDetailsList == null) {
            mMapDetailsList = new ArrayList<>();
        }
        return mMapDetailsList;
    }

    public void setMapDetails(List<MapDetails> mapDetails) {
        mMapDetailsList = mapDetails;
    }

    public String getFlag() {
        return mFlag;
    }

    public void setFlag(String flag) {
        mFlag = flag;
    }

}
