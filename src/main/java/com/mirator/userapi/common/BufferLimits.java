package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

/**
 * Weak, free and hard buffer limits.
 */
public class BufferLimits extends AbstractInOutMsgStruct {

	private int mWeakBufferLimit;
	private int mFreeBufferLimit;
	private int mHardBufferLimit;

	/**
	 * All three limits start at zero.
	 */
	public BufferLimits() {
		super();
	}

	public BufferLimits(ByteBuffer buffer) {
		super(buffer);
	}

	public BufferLimits(int weakBufferLimit, int freeBufferLimit,
			int hardBufferLimit) {
		mWeakBufferLimit = weakBufferLimit;
		mFreeBufferLimit = freeBufferLimit;
		mHardBufferLimit = hardBufferLimit;
	}

	/** {@inheritDoc} */
	@Override
	public void serialize(ByteBuffer buffer) {
		// Order is weak, free, hard, matching deserialize. Nothing checks how the three limits
		// relate to each other.
		buffer.putInt(mWeakBufferLimit);
		buffer.putInt(mFreeBufferLimit);
		buffer.putInt(mHardBufferLimit);
	}

	/** {@inheritDoc} */
	@Override
	public void deserialize(ByteBuffer buffer) {
		mWeakBufferLimit = buffer.getInt();
		mFreeBufferLimit = buffer.getInt();
		mHardBufferLimit = buffer.getInt();
	}

	/**
	 * @return the mWeakBufferLimit
	 */
	public int getWeakBufferLimit() {
		return mWeakBufferLimit;
	}

	/**
	 * @param weakBufferLimit
	 *            the mWeakBufferLimit to set
	 */
	public void setWeakBufferLimit(int weakBufferLimit) {
		this.mWeakBufferLimit = weakBufferLimit;
	}

	/**
	 * @return the mFreeBufferLimit
	 */
	public int getFreeBufferLimit() {
		return mFreeBufferLimit;
	}

	/**
	 * @param freeBufferLimit
	 *            the mFreeBufferLimit to set
	 */
	public void setFreeBufferLimit(int freeBufferLimit) {
		this.mFreeBufferLimit = freeBufferLimit;
	}

	/**
	 * @return the mHardBufferLimit
	 */
	public int getHardBufferLimit() {
		return mHardBufferLimit;
	}

	/**
	 * @param hardBufferLimit
	 *            the mHardBufferLimit to set
	 */
	public void setHardBufferLimit(int hardBufferLimit) {
		this.mHardBufferLimit = hardBufferLimit;
	}

	/** {@inheritDoc} */
	@Override
	public int getSerializedSize() {
		// Three 4-byte ints give 12 bytes, and this must change with serialize.
		return 3 * (32 / 8);
	}
}
