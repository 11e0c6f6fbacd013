/*
 * Holds the options for loading a GPX track (file name, track name, track index and filter
 * distance) and writes them to or reads them from a ByteBuffer. Values come from the four-argument
 * constructor or from a buffer. serialize and deserialize use the same order, two strings and then
 * two ints, and getSerializedSize has to match the byte count that serialize writes.
 */
package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

public class LoadGpxTrackOptions extends AbstractInOutMsgStruct {

    String mTrackFileName;
    String mTrackName;
    int mTrackIndex;
    int mFilterDistance;

    public LoadGpxTrackOptions(String trackFileName, String trackName, int trackIndex, int filterDistance) {
        mTrackFileName = trackFileName;
        mTrackName = trackName;
        mTrackIndex = trackIndex;
        mFilterDistance = filterDistance;
    }

    /**
     * The fields have no initializers, so any values the base constructor stores through
     * deserialize stay in place once this body runs.
     */
    public LoadGpxTrackOptions(ByteBuffer bbuffer) {
        super(bbuffer);
    }

    public String getTrackFileName() {
        return mTrackFileName;
    }

    public String getTrackName() {
        return mTrackName;
    }

    public int getTrackIndex() {
        return mTrackIndex;
    }

    public int getFilterDistance() {
        return mFilterDistance;
    }

    @Override
    public void serialize(ByteBuffer bbuffer) {
        SDKString.serializeString(mTrackFileName, bbuffer);
        SDKString.serializeString(mTrackName, bbuffer);
        bbuffer.putInt(mTrackIndex);
        bbuffer.putInt(mFilterDistance);
    }

    @Override
    public int getSerializedSize() {
        // The two ints take 8 bytes, and SDKString adds the size of each name.
        return 2 * Integer.BYTES +
                SDKString.getSerializedSize(mTrackFileName) +
                SDKString.getSerializedSize(mTrackName);
    }

    @Override
    protected void deserialize(ByteBuffer bbuffer) {
        mTrackFileName = SDKString.deserializeString(bbuffer);
        mTrackName = SDKString.deserializeString(bbuffer);
        mTrackIndex = bbuffer.getInt();
        mFilterDistance = bbuffer.getInt();
    }
}
