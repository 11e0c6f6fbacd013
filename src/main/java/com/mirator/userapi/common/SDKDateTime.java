package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

/**
 * A custom date/time structure. Meant to be a generic time structure, this is not
 * related to Java's time implementation or any other existing.
 *
 */
public class SDKDateTime extends AbstractInOutMsgStruct {
	
    /**
     * The byte fields are signed in Java, so each holds -128..127.
     */
    private short mYear;
    private byte mMonth;
    private byte mDay;
    private byte mHour;
    private byte mMinute;
    private byte mSecond;
    private byte mShift;
	
	/**
	 * Create default object. All values are 0.
	 */
	public SDKDateTime() { }

	/**
	 * Create date/time from the ByteBuffer. Obtained from serialization.
	 * 
	 * @param buff
	 */
	public SDKDateTime(ByteBuffer buff) {
		super(buff);
	}
	
	/**
	 * Create a date and time with specified values.
	 */
	public SDKDateTime(short year, byte mon, byte day, byte hour, byte min, byte sec, byte shift) {
		// Values are stored as given, with no calendar range checks.
		mYear = year;
		mMonth = mon;
		mDay = day;
		mHour = hour;
		mMinute = min;
		mSecond = sec;
		mShift = shift;
	}
	
	
	@Override
	public void serialize(ByteBuffer buff) {
		// Layout is a 2-byte year followed by six single bytes, 8 bytes in total, matching
		// getSerializedSize.
		buff.putShort(mYear);
		buff.put(mMonth);
		buff.put(mDay);
		buff.put(mHour);
		buff.put(mMinute);
		buff.put(mSecond);
		buff.put(mShift);
	}
	
	@Override
	protected void deserialize(ByteBuffer buff) {
		// Fields must be read in the same order serialize writes them.
		mYear = buff.getShort();
		mMonth = buff.get();
		mDay = buff.get();
		mHour = buff.get();
		mMinute = buff.get();
		mSecond = buff.get();
		mShift = buff.get();	
	}
	
	/**
	 * @return Year in the calendar.
	 */
	public short getYear() {
		return mYear;
	}

	/**
	 * Set year value of the time/date structure.
	 */
	public void setYear(short year) {
		mYear = year;
	}

	/**
	 * @return Month in the calendar.
	 */
	public byte getMonth() {
		return mMonth;
	}

	/**
	 * Set month value of the time/date structure.
	 */
	public void setMonth(byte month) {
		mMonth = month;
	}

	/**
	 * @return Day in the calendar.
	 */
	public byte getDay() {
		return mDay;
	}

	/**
	 * Set day value of the time/date structure.
	 */
	public void setDay(byte day) {
		mDay = day;
	}

	/**
	 * @return Hour during the day.
	 */
	public byte getHour() {
		return mHour;
	}

	/**
	 * Set hour value of the time/date structure.
	 */
	public void setHour(byte hour) {
		mHour = hour;
	}

	/**
	 * @return Minute of the hour.
	 */
	public byte getMinute() {
		return mMinute;
	}

	/**
	 * Set minute value of the time/date structure.
	 */
	public void setMinute(byte minute) {
		mMinute = minute;
	}

	/**
	 * @return Second of the minute.
	 */
	public byte getSecond() {
		return mSecond;
	}
	
	/**
	 * Set second value of the time/date structure.
	 */
	public void setSecond(byte second) {
		mSecond = second;
	}
	
	/**
	 * @return DST information shift.
	 */
	public byte getShift() {
		return mShift;
	}
	
	/**
	 * Set shift value of the time/date structure.
	 */
	public void setShift(byte shift) {
		mShift = shift;
	}
	
	@Override
	public int getSerializedSize() {
		// 2 bytes of year plus 6 one-byte fields.
		return 8;
	}
}
