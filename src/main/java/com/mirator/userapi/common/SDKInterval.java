package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

/**
 * Represents an interval between two integer values.
 *
 */
public class SDKInterval extends AbstractInOutMsgStruct {
	private int mFrom;
	private int mTo;
	
	/**
	 * Create object from serialized data.
	 * @param buff
	 */
	public SDKInterval(ByteBuffer buff) {
		super(buff);
	}
	
	/**
	 * Creates an interval between "from" and "to".
	 * @param from
	 * @param to
	 */
	public SDKInterval(int from, int to) {
		// No check enforces from <= to; the values are kept as given.
		mFrom = from;
		mTo = to;
	}

	public int getFrom() {
		return mFrom;
	}

	public void setFrom(int from) {
		mFrom = from;
	}

	public int getTo() {
		return mTo;
	}

	public void setTo(int to) {
		mTo = to;
	}

	@Override
	public void serialize(ByteBuffer buff) {
		// From is written before to, which is the order deserialize reads them.
		buff.putInt(mFrom);
		buff.putInt(mTo);
	}
	
	@Override
	public int getSerializedSize() {
		// Two 4-byte ints.
		return 8;
	}

	@Override
	protected void deserialize(ByteBuffer buff) {
		mFrom = buff.getInt();
		mTo = buff.getInt();
	}

}
