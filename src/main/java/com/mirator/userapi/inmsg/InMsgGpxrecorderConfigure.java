/*
 * Configures the GPX recorder. Either constructor ends up with a GpxRecorderConfig, a storage path
 * and a file name, and serialize flattens them into ten ints, two strings and the quota directory
 * list after the header. The first constructor builds the config from loose values, while the
 * second takes a prepared one by reference. getSerializedSize mirrors this layout, so a new config
 * field must be added to both methods at the same position.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.GpxRecorderConfig;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class InMsgGpxrecorderConfigure extends InMsg {

    private GpxRecorderConfig mConfig;
    private String mStoragePath;
    private String mFileName ;

    public InMsgGpxrecorderConfigure(
            int requestID,
            int maxStorage,
            boolean recordElevation,
            boolean recordTimeDate,
            boolean bUsePerItemCallback,
            int maxFileSize,
            int minimumTravelDistanceToAddNextPoint,
            int cntPosBuffer,
            int cntLastPosBuffer,
            int metaDataReservedSpace,
            int remainingFreeBytesAvailable,
            String storagePath,
            String gpsFileNameWithoutPathAndExtension,
            ArrayList<String> quotaDirs
    ) {
        super(InMsgID.GPXRECORDER_CONFIGURE, requestID);
        mConfig = new GpxRecorderConfig(maxStorage, recordElevation, recordTimeDate, bUsePerItemCallback, maxFileSize, minimumTravelDistanceToAddNextPoint, cntPosBuffer, cntLastPosBuffer, metaDataReservedSpace, remainingFreeBytesAvailable, quotaDirs);
        mStoragePath = storagePath;
        mFileName = gpsFileNameWithoutPathAndExtension;
    }

    public InMsgGpxrecorderConfigure(
            int requestID,
            GpxRecorderConfig config,
            String storagePath,
            String gpsFileNameWithoutPathAndExtension
    ) {
        super(InMsgID.GPXRECORDER_CONFIGURE, requestID);
        // Held by reference, so changes made to the config before serialize show up in the
        // message; it must be non-null.
        mConfig = config;
        mStoragePath = storagePath;
        mFileName = gpsFileNameWithoutPathAndExtension;
    }

    @Override
    public void serialize(ByteBuffer byteBuffer) {
        super.serialize(byteBuffer);
        byteBuffer.putInt(mConfig.getMaxStorage());
        // Each flag goes out as a 4-byte 1 or 0, which is why all ten config values count as ints
        // in the size.
        byteBuffer.putInt((mConfig.isRecordElevation())?1:0);
        byteBuffer.putInt((mConfig.isRecordTimeDate())?1:0);
        byteBuffer.putInt((mConfig.isUsePerItemCallback())?1:0);
        byteBuffer.putInt(mConfig.getMaxFileSize());
        byteBuffer.putInt(mConfig.getMinimumTravelDistanceToAddNextPoint());
        byteBuffer.putInt(mConfig.getCntPosBuffer());
        byteBuffer.putInt(mConfig.getCntLastPosBuffer());
        byteBuffer.putInt(mConfig.getMetaDataReservedSpace());
        byteBuffer.putInt(mConfig.getRemainingFreeBytesAvailable());
        SDKString.serializeString(mStoragePath, byteBuffer);
        SDKString.serializeString(mFileName, byteBuffer);
        // The quota directories come last, after both strings, and are written by their own
        // serialize.
        mConfig.getQuotaDirs().serialize(byteBuffer);
    }

    @Override
    public int getSerializedSize() {
        // 4 * 10 covers the ten ints from maxStorage to remainingFreeBytesAvailable, giving 40
        // bytes before the strings.
        return super.getSerializedSize()
                + 4 * 10 + SDKString.getSerializedSize(mStoragePath)
                + SDKString.getSerializedSize(mFileName)
                + mConfig.getQuotaDirs().getSerializedSize();
    }

}
