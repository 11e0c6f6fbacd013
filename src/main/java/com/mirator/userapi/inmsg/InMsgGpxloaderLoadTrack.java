package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.LoadGpxTrackOptions;

import java.nio.ByteBuffer;

/**
 * Loads a track from a .gpx file.
 */
public class InMsgGpxloaderLoadTrack extends InMsg {
    LoadGpxTrackOptions mLoadGpxTrackOptions;

    /**
     * @param folder Folder name
     * @param fileName File name
     * @param startIdx start index of the track segment to load
     * @param endIdx end index of the track segment to load
     */
    public InMsgGpxloaderLoadTrack(String folder, String fileName, int startIdx, int endIdx) {
        // This message is built without a request ID.
        super(InMsgID.GPXLOADER_LOAD_TRACK);

        // Folder, file name and index range are packed into one options object, whose serialize
        // and size define the whole body.
        mLoadGpxTrackOptions = new LoadGpxTrackOptions(folder, fileName, startIdx, endIdx);
    }

    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);
        mLoadGpxTrackOptions.serialize(byteBuffer);
    }

    @Override
    public int getSerializedSize() {
        return super.getSerializedSize() + mLoadGpxTrackOptions.getSerializedSize();
    }
}
