/*
 * Builds the request that adds one trackpoint to a GPX recording: a GeoPos followed by fifteen
 * 4-byte ints. The ints are elevation, date and time, shift, velocity, heading, cadence, heart
 * rate, barometric pressure and the two barometric altitude differences. Both constructors fill
 * the same fields, and the shorter one supplies fixed values for the ones it leaves out. serialize
 * and getSerializedSize must stay in step, so adding or reordering a field means changing both.
 */
package com.mirator.userapi.inmsg;

import com.mirator.userapi.InMsg;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.GeoPos;

import java.nio.ByteBuffer;

public class InMsgGpxrecorderWriteTrackpoint  extends InMsg{

    GeoPos mPos;
    int mElevation;
    int mYear;
    int mMonth;
    int mDay;
    int mHour;
    int mMinute;
    int mSecond;
    int mShift;
    int mVelocity;
    int mHeading;
    int mCadence;
    int mHeartRate;
    int mBaroPressure;
    int mBaroAltitudeDifferenceUp;
    int mBaroAltitudeDifferenceDown;

    /**
     * The full constructor stores every value as given and checks no range, so valid months,
     * hours, seconds and the like are up to the caller.
     */
    public InMsgGpxrecorderWriteTrackpoint(int requestID, GeoPos pos, int elevation,
                                           int year, int month, int day,
                                           int hour, int minute, int second,
                                           int shift,
                                           int velocity, int heading,
                                           int cadence, int heartRate,
                                           int baroPressure,
                                           int baroAltitudeDifferenceUp, int baroAltitudeDifferenceDown) {
        super(InMsgID.GPXRECORDER_WRITE_TRACKPOINT, requestID);
        mPos = pos;
        mElevation = elevation;
        mYear = year;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
        mSecond = second;
        mShift = shift;
        mVelocity = velocity;
        mHeading = heading;
        mCadence = cadence;
        mHeartRate = heartRate;
        mBaroPressure = baroPressure;
        mBaroAltitudeDifferenceUp = baroAltitudeDifferenceUp;
        mBaroAltitudeDifferenceDown = baroAltitudeDifferenceDown;
    }
    /** convenience constructor */
    public InMsgGpxrecorderWriteTrackpoint(int requestID, GeoPos pos, int elevation,
                                           int year, int month, int day,
                                           int hour, int minute, int second,
                                           int velocity, int heading) {
        super(InMsgID.GPXRECORDER_WRITE_TRACKPOINT, requestID);
        mPos = pos;
        mElevation = elevation;
        mYear = year;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
        mSecond = second;
        // The shorter constructor has no shift parameter, so 0 is written in that slot.
        mShift = 0;
        mVelocity = velocity;
        mHeading = heading;
        // Cadence, heart rate, barometric pressure and both altitude differences are set to -1
        // here, not left at Java's default of 0, so the receiver gets -1 in each of these five
        // slots.
        mCadence = -1;
        mHeartRate = -1;
        mBaroPressure = -1;
        mBaroAltitudeDifferenceUp= -1;
        mBaroAltitudeDifferenceDown= -1;
    };

    @Override
    public void serialize(ByteBuffer buf) {
        super.serialize(buf);
        // The position comes right after the header and before the ints. mPos must be non-null, or
        // this call throws a NullPointerException.
        mPos.serialize(buf);
        buf.putInt(mElevation);
        buf.putInt(mYear);
        buf.putInt(mMonth);
        buf.putInt(mDay);
        buf.putInt(mHour);
        buf.putInt(mMinute);
        buf.putInt(mSecond);
        buf.putInt(mShift);
        buf.putInt(mVelocity);
        buf.putInt(mHeading);
        buf.putInt(mCadence);
        buf.putInt(mHeartRate);
        buf.putInt(mBaroPressure);
        buf.putInt(mBaroAltitudeDifferenceUp);
        buf.putInt(mBaroAltitudeDifferenceDown);
    };

    @Override
    public int getSerializedSize() {
        // The 60 bytes are the fifteen ints written after the position. For example, if GeoPos
        // reports 8 bytes, the payload after the header is 8 + 60 = 68 bytes.
        return super.getSerializedSize() + mPos.getSerializedSize() + 4 * 15; /* 15 INTs */
    };

}
