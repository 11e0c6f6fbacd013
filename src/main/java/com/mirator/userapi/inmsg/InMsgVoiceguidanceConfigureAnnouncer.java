/*
 * Builds a request that configures the voice guidance announcer: two speech flags as 1/0 ints,
 * then the distance unit as its ordinal, then the announcer name encoded by SDKString. For
 * example, true, false and UNIT_FEET_MILES write the ints 1, 0, 2 before the name.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.SDKString;

import java.nio.ByteBuffer;

public class InMsgVoiceguidanceConfigureAnnouncer extends InMsg
{
    /**
     * The constants are sent by ordinal, so their order is part of the encoding and must not
     * change.
     */
    public enum Unit
    {
        UNIT_KM,
        UNIT_YARDS_MILES,
        UNIT_FEET_MILES
    }

    boolean mbSpeakDirections;
    boolean mbSpeakStreetNames;
    Unit mUnit;
    String mAnnouncerName;

    public InMsgVoiceguidanceConfigureAnnouncer(int requestId, boolean speakDirections, boolean speakStreetNames, Unit unit, String announcerName)
    {
        super(InMsgID.VOICEGUIDANCE_CONFIGURE_ANNOUNCER, requestId);
        mbSpeakDirections = speakDirections;
        mbSpeakStreetNames = speakStreetNames;
        mUnit = unit;
        mAnnouncerName = announcerName;
    }

    @Override
    public int getSerializedSize()
    {
        return super.getSerializedSize()
            + 4 // mbSpeakDirections
            + 4 // mbSpeakStreetNames
            + 4 // mUnit
            + SDKString.getSerializedSize(mAnnouncerName);
    }

    @Override
    public void serialize(ByteBuffer buffer)
    {
        super.serialize(buffer);
        buffer.putInt(mbSpeakDirections ? 1 : 0);
        buffer.putInt(mbSpeakStreetNames ? 1 : 0);
        buffer.putInt(mUnit.ordinal());
        SDKString.serializeString(mAnnouncerName, buffer);
    }
}
