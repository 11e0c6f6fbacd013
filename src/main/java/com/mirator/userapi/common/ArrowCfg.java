package com.mirator.userapi.common;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Arrow primitive. The wire layout is the PrimitiveCfg fields, then five 4-byte ints: fill colour,
 * width, length before, length behind and cap ordinal.
 */
public class ArrowCfg extends PrimitiveCfg {

	/*
	 * The capping for the arrow.
	 */
	public enum ArrowCap {
		AC_SHARP
	};

	/** The colour to fill the interior of the arrow. */
	private int mFillColor;
	/** The width of the arrow. */
	private int mWidth;
	/** The length of the arrow before its position. */
	private int mLengthBefore;
	/** The length of the arrow behind its position. */
	private int mLengthBehind;
	/** The capping of the arrow. */
	private ArrowCap mCap;
	
	public ArrowCfg(ByteBuffer buffer) {
		super(buffer);
	}
	
	public ArrowCfg(int iD, boolean isVisible, boolean isVisibleOnline,
			int minScale, SDKInterval visibilityInterval, int minZoom,
			int maxZoom, int zPriority, ArrayList<MapElementType> elementMask,
			int fillColor, int width, int lengthBefore, int lengthBehind,
			ArrowCap cap) {
		// The primitive type is always PCT_ARROW for this class.
		super(PrimitiveCfg.Type.PCT_ARROW, iD, isVisible, isVisibleOnline,
				minScale, visibilityInterval, minZoom, maxZoom, zPriority,
				elementMask);
		mFillColor = fillColor;
		mWidth = width;
		mLengthBefore = lengthBefore;
		mLengthBehind = lengthBehind;
		mCap = cap;
	}

	/** {@inheritDoc} */
	@Override
	public void serialize(ByteBuffer buffer) {
		super.serialize(buffer);
		buffer.putInt(mFillColor);
		buffer.putInt(mWidth);
		buffer.putInt(mLengthBefore);
		buffer.putInt(mLengthBehind);
		// The cap is sent as its ordinal, so reordering or inserting ArrowCap constants changes
		// the wire value. A null cap throws NullPointerException.
		buffer.putInt(mCap.ordinal());
	}

	/** {@inheritDoc} */
	@Override
	public int getSerializedSize() {
		// Five 4-byte ints add 20 bytes, and this must stay in step with serialize.
		return super.getSerializedSize() + 4 + 4 + 4 + 4 + 4;
	}

	/** {@inheritDoc} */
	@Override
	protected void deserialize(ByteBuffer buffer) {
		super.deserialize(buffer);
		mFillColor = buffer.getInt();
		mWidth = buffer.getInt();
		mLengthBefore = buffer.getInt();
		mLengthBehind = buffer.getInt();
		// An ordinal outside ArrowCap's range, which is only 0 now, throws
		// ArrayIndexOutOfBoundsException.
		mCap = ArrowCap.values()[buffer.getInt()];
	}

	/**
	 * 
	 * @return mFillColor
	 */
	public int getFillColor() {
		return mFillColor;
	}
	
	/**
	 * 
	 * @param fillColor
	 */
	public void setFillColor(int fillColor) {
		this.mFillColor = fillColor;
	}
	
	/**
	 * 
	 * @return mWidth
	 */
	public int getWidth() {
		return mWidth;
	}
	

	/**
	 * 
	 * @param width
	 */
	public void setWidth(int width) {
		this.mWidth = width;
	}
	
	/**
	 * 
	 * @return mLengthBefore
	 */
	public int getLengthBefore() {
		return mLengthBefore;
	}
	
	/**
	 * 
	 * @param lengthBefore
	 */
	public void setLengthBefore(int lengthBefore) {
		this.mLengthBefore = lengthBefore;
	}
	
	/**
	 * 
	 * @return mLengthBehind
	 */
	public int getLengthBehind() {
		return mLengthBehind;
	}
	
	/**
	 * 
	 * @param lengthBehind
	 */
	public void setLengthBehind(int lengthBehind) {
		this.mLengthBehind = lengthBehind;
	}
	
	/**
	 * 
	 * @return mCap
	 */
	public ArrowCap getCap() {
		return mCap;
	}
	
	/**
	 * 
	 * @param cap
	 */
	public void setCap(ArrowCap cap) {
		this.mCap = cap;
	}
}
