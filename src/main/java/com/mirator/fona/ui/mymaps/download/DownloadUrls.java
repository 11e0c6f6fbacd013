/*
 * Maps the download-URL service's JSON reply through Gson, using the names in the annotations as
 * keys. The URL getters strip backslashes from the stored values. getBaseBoundingBox copies the
 * four edges into a BoundingBox.
 */
package com.mirator.fona.ui.mymaps.download;

import com.google.gson.annotations.SerializedName;
import com.mirator.fona.service.mymaps.BoundingBox;

public class DownloadUrls {

    @SerializedName("TileAuth")
    private String mTileAuthUrl;
    @SerializedName("Feature")
    private String mFeatureUrl;
    @SerializedName("Tiles")
    private String mTilesUrl;
    /**
     * The edges are Integer, so any edge missing from the JSON stays null rather than 0.
     */
    @SerializedName("Left")
    private Integer mLeft;
    @SerializedName("Right")
    private Integer mRight;
    @SerializedName("Bottom")
    private Integer mBottom;
    @SerializedName("Top")
    private Integer mTop;

    /**
     * Removes every backslash, so "a\/b\/c" becomes "a/b/c". A null URL field makes replace throw
     * a NullPointerException.
     */
    private String clearEscapers(String url){
        return url.replace("\\", "");
    }

    public String getTileAuthUrl() {
        return clearEscapers(mTileAuthUrl);
    }

    /**
     * Setters store the raw value; backslashes are stripped only when the URL is read.
     */
    public void setTileAuthUrl(String tileAuthUrl) {
        this.mTileAuthUrl = tileAuthUrl;
    }

    public String getFeatureUrl() {
        return clearEscapers(mFeatureUrl);
    }

    public void setFeatureUrl(String featureUrl) {
        this.mFeatureUrl = featureUrl;
    }

    public String getTilesUrl() {
        return clearEscapers(mTilesUrl);
    }

    public void setTilesUrl(String tilesUrl) {
        this.mTilesUrl = tilesUrl;
    }

    public Integer getBBLeft() {
        return mLeft;
    }

    public void setBBLeft(Integer left) {
        mLeft = left;
    }

    public Integer getBBRight() {
        return mRight;
    }

    public void setBBRight(Integer right) {
        mRight = right;
    }

    public Integer getBBBottom() {
        return mBottom;
    }

    public void setBBBottom(Integer bottom) {
        mBottom = bottom;
    }

    public Integer getBBTop() {
        return mTop;
    }

    public void setBBTop(Integer top) {
        mTop = top;
    }

    public BoundingBox getBaseBoundingBox(){
        // Each call builds a new BoundingBox from the edges as parsed.
        BoundingBox boundingBox = new BoundingBox();
        boundingBox.setBottom(getBBBottom());
        boundingBox.setLeft(getBBLeft());
        boundingBox.setRight(getBBRight());
        boundingBox.setTop(getBBTop());
        return boundingBox;
    }
}
