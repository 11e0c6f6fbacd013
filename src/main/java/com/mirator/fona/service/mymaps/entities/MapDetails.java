/*
 * Gson-mapped record of one map: catalog text, size, price, purchase identifiers, storage and
 * download flags, and a MapState. setMapState saves the previous state in mRestoreState, and
 * restoreOldState puts it back, giving a one-step rollback. The owning category is held separately
 * and is not serialized.
 */
package com.mirator.fona.service.mymaps.entities;

import com.google.gson.annotations.SerializedName;
import com.mirator.fona.service.mymaps.state.MapState;

import timber.log.Timber;

public class MapDetails {

    /**
     * The no-arg constructor lets Gson keep field initializers. A JSON object without "mapstate"
     * therefore yields NOT_BOUGHT; the same holds for the other defaulted fields.
     */
    @SerializedName("mapstate")
    private MapState mMapState = MapState.NOT_BOUGHT;
    /**
     * Starts as BOUGHT, so calling restoreOldState before any real state change sets the map to
     * BOUGHT.
     */
    private MapState mRestoreState = MapState.BOUGHT;
    @SerializedName("sku")
    private String mSKU;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("subtitle")
    private String mSubtitle;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("size")
    private double mSize;
    private String mPrice;
    /**
     * Transient, so Gson skips it and never follows the category to maps to details to category
     * loop. It must be set through setCategory after parsing.
     */
    private transient MapCategory mCategory;
    @SerializedName("deletable")
    private boolean mDeletable;
    @SerializedName("realsku")
    private boolean mRealSku = false;
    @SerializedName("internalstorage")
    private boolean mInternalStorage = true;

    @SerializedName("downloadable")
    private boolean mDownloadable = true;

    @SerializedName("purchasedsku")
    private String mPurchasedSku;
    @SerializedName("userid")
    private String mUserId;
    @SerializedName("orderid")
    private String mOrderId;
    @SerializedName("purchasetoken")
    private String mPurchaseToken;

    private int mDownloadProgress;

    public MapDetails() {
    }

    public MapDetails(String SKU) {
        mSKU = SKU;
    }

    /**
     * Leaves mSKU null and deletable false. The int size is widened into the double field.
     */
    public MapDetails(String title, String subtitle,
                      String description, int size, String price,
                      MapState mapState, boolean internalStorage) {
        mTitle = title;
        mSubtitle = subtitle;
        mDescription = description;
        mSize = size;
        mPrice = price;
        mMapState = mapState;
        mInternalStorage = internalStorage;
    }

    public MapDetails(String sku, String title, String subtitle,
                      String description, int size, String price,
                      MapState mapState, boolean deletable, boolean internalStorage) {
        mDeletable = deletable;
        mSKU = sku;
        mTitle = title;
        mSubtitle = subtitle;
        mDescription = description;
        mSize = size;
        mPrice = price;
        mMapState = mapState;
        mInternalStorage = internalStorage;
    }

    /**
     * Restoring does not update mRestoreState, so a second call sets the same state again. For
     * example, BOUGHT then DOWNLOADING, then restore twice, gives BOUGHT both times.
     */
    public void restoreOldState() {
        mMapState = mRestoreState;
    }

    /**
     * Repeating the current state returns before mRestoreState is touched, so the earlier state
     * survives. For example, BOUGHT, then DOWNLOADING, then DOWNLOADING again still restores to
     * BOUGHT.
     */
    public void setMapState(MapState mapState) {
        if (mapState == mMapState) {
            Timber.d("SetMapState for SKU: " + mSKU + "  " + mapState.toString() + " no change!");
            return;
        }
        // A null current state is logged without a previous value.
        if (mMapState == null) {
            Timber.d("SetMapState for SKU: " + mSKU + "  " + mapState.toString());
        } else {
            Timber.d("SetMapState for SKU: " + mSKU + "  " + mapState.toString() + " previous map-state: " + mMapState.toString());
        }

        // The old state must be saved before it is overwritten, otherwise restoreOldState would
        // return the new state.
        mRestoreState = mMapState;
        mMapState = mapState;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public double getSize() {
        return mSize;
    }

    public void setSize(double size) {
        mSize = size;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public MapState getMapState() {
        return mMapState;
    }

    public String getSKU() {
        return mSKU;
    }

    public void setSKU(String SKU) {
        mSKU = SKU;
    }

    public MapCategory getCategory() {
        return mCategory;
    }

    public void setCategory(MapCategory category) {
        mCategory = category;
    }

    public boolean isDeletable() {
        return mDeletable;
    }

    public void setDeletable(boolean deletable) {
        mDeletable = deletable;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public boolean isRealSku() {
        return mRealSku;
    }

    public void setRealSku(boolean realSku) {
        mRealSku = realSku;
    }

    public String getPurchasedSku() {
        return mPurchasedSku;
    }

    public void setPurchasedSku(String purchasedSku) {
        mPurchasedSku = purchasedSku;
    }

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        mDownloadProgress = downloadProgress;
    }

    public boolean isDownloadable() {
        return mDownloadable;
    }

    public void setDownloadable(boolean downloadable) {
        mDownloadable = downloadable;
    }

    public boolean isInternalStorage() {
        return mInternalStorage;
    }

    public void setInternalStorage(boolean internalStorage) {
        mInternalStorage = internalStorage;
    }
}
