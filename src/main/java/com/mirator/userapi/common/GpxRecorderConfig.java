/*
 * Carries the settings for GPX track recording: storage and per-file limits, which data to record,
 * buffer counts, reserved space and quota directories. It is a plain mutable holder. Callers
 * either pass every value to the full constructor, or start from the no-argument defaults and
 * adjust them with setters. The directory list is kept as an SDKStringList built from the given
 * ArrayList.
 */
package com.mirator.userapi.common;

import java.util.ArrayList;

public class GpxRecorderConfig
{
    /**
     * Total storage limit. Its default is built the same way as the per-file limit, but ten times
     * larger.
     */
    private int mMaxStorage;
    private boolean mRecordElevation;
    private boolean mRecordTimeDate;
    private boolean mUsePerItemCallback;

    private int mMaxFileSize;  //size limit of a single file part   (in B)
    private int mMinimumTravelDistanceToAddNextPoint;  //minimum movement-distance before point is written to track  (in m)

    private int mCntPosBuffer;
    private int mCntLastPosBuffer;

    private int mMetaDataReservedSpace;
    private int mRemainingFreeBytesAvailable;

    private SDKStringList mQuotaDirs;

    /**
     * Stores each argument as given, with no range checks, so zero or negative limits pass through
     * unchanged.
     */
    public GpxRecorderConfig(int maxStorage, boolean recordElevation, boolean recordTimeDate, boolean usePerItemCallback,
                             int maxFileSize, int minimumTravelDistanceToAddNextPoint, int cntPosBuffer, int cntLastPosBuffer,
                             int metaDataReservedSpace, int remainingFreeBytesAvailable, ArrayList<String> quotaDirs) {
        mMaxStorage = maxStorage;
        mRecordElevation = recordElevation;
        mRecordTimeDate = recordTimeDate;
        mUsePerItemCallback = usePerItemCallback;
        mMaxFileSize = maxFileSize;
        mMinimumTravelDistanceToAddNextPoint = minimumTravelDistanceToAddNextPoint;
        mCntPosBuffer = cntPosBuffer;
        mCntLastPosBuffer = cntLastPosBuffer;
        mMetaDataReservedSpace = metaDataReservedSpace;
        mRemainingFreeBytesAvailable = remainingFreeBytesAvailable;
        // quotaDirs is wrapped in a new SDKStringList rather than kept as the ArrayList itself.
        mQuotaDirs = new SDKStringList(quotaDirs);
    }

    /**
     * Default configuration: elevation and time/date are recorded, there is no per-item callback
     * and no minimum travel distance.
     */
    public GpxRecorderConfig() {
        // 50 * 1024 * 1000 = 51,200,000, which is ten times the default file-size limit below.
        mMaxStorage = 50*1024*1000;
        mRecordElevation = true;
        mRecordTimeDate = true;
        mUsePerItemCallback = false;
        // 5 * 1024 * 1000 = 5,120,000 bytes per file part.
        mMaxFileSize = 5*1024*1000;
        mMinimumTravelDistanceToAddNextPoint = 0;
        mCntPosBuffer = 5;
        mCntLastPosBuffer = 20;
        mMetaDataReservedSpace = 11330;
        mRemainingFreeBytesAvailable = 1024 * 500;        // (500 KB)
        // Starts with an empty directory list, so getQuotaDirs never returns null after this
        // constructor.
        mQuotaDirs = new SDKStringList();
    }

    public int getMaxStorage() {
        return mMaxStorage;
    }

    public void setMaxStorage(int maxStorage) {
        mMaxStorage = maxStorage;
    }

    public boolean isRecordElevation() {
        return mRecordElevation;
    }

    public void setRecordElevation(boolean recordElevation) {
        mRecordElevation = recordElevation;
    }

    public boolean isRecordTimeDate() {
        return mRecordTimeDate;
    }

    public void setRecordTimeDate(boolean recordTimeDate) {
        mRecordTimeDate = recordTimeDate;
    }

    public boolean isUsePerItemCallback() {
        return mUsePerItemCallback;
    }

    public void setUsePerItemCallback(boolean usePerItemCallback) {
        mUsePerItemCallback = usePerItemCallback;
    }

    public int getMaxFileSize() {
        return mMaxFileSize;
    }

    public void setMaxFileSize(int maxFileSize) {
        mMaxFileSize = maxFileSize;
    }

    public int getMinimumTravelDistanceToAddNextPoint() {
        return mMinimumTravelDistanceToAddNextPoint;
    }

    public void setMinimumTravelDistanceToAddNextPoint(int minimumTravelDistanceToAddNextPoint) {
        mMinimumTravelDistanceToAddNextPoint = minimumTravelDistanceToAddNextPoint;
    }

    public int getCntPosBuffer() {
        return mCntPosBuffer;
    }

    public void setCntPosBuffer(int cntPosBuffer) {
        mCntPosBuffer = cntPosBuffer;
    }

    public int getCntLastPosBuffer() {
        return mCntLastPosBuffer;
    }

    public void setCntLastPosBuffer(int cntLastPosBuffer) {
        mCntLastPosBuffer = cntLastPosBuffer;
    }

    public int getMetaDataReservedSpace() {
        return mMetaDataReservedSpace;
    }

    public void setMetaDataReservedSpace(int metaDataReservedSpace) {
        mMetaDataReservedSpace = metaDataReservedSpace;
    }

    public int getRemainingFreeBytesAvailable() {
        return mRemainingFreeBytesAvailable;
    }

    public void setRemainingFreeBytesAvailable(int remainingFreeBytesAvailable) {
        mRemainingFreeBytesAvailable = remainingFreeBytesAvailable;
    }

    /**
     * Returns the stored SDKStringList itself. setQuotaDirs, by contrast, takes an ArrayList and
     * replaces the list with a new wrapper.
     */
    public SDKStringList getQuotaDirs() {
        return mQuotaDirs;
    }

    public void setQuotaDirs(ArrayList<String> quotaDirs) {
        mQuotaDirs = new SDKStringList(quotaDirs);
    }
}
