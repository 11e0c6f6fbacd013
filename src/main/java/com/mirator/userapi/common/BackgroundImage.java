package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

/**
 * Configuration object for an image displayed in the background of a text.
 */
public class BackgroundImage extends AbstractInOutMsgStruct {

	/** Maximum width and height of the text. */
	private int mMaxTextWidth, mMaxTextHeight;
	/** The image resource name. */
	private String mImageName;

	public BackgroundImage(ByteBuffer buffer){
		super(buffer);
	}
	
	public BackgroundImage(int maxTextWidth, int maxTextHeight,
			String imageName) {
		mMaxTextWidth = maxTextWidth;
		mMaxTextHeight = maxTextHeight;
		mImageName = imageName;
	}

	/** {@inheritDoc} */
	@Override
	public void serialize(ByteBuffer buffer) {
		// Width, height, then name. deserialize must read them in this order.
		buffer.putInt(mMaxTextWidth);
		buffer.putInt(mMaxTextHeight);
		SDKString.serializeString(mImageName, buffer);
	}

	/** {@inheritDoc} */
	@Override
	public int getSerializedSize() {
		// 8 bytes for the two ints plus the string's own encoded size. A name encoding to n bytes
		// gives 8 + n.
		return 8 + SDKString.getSerializedSize(mImageName);
	}

	/** {@inheritDoc} */
	@Override
	protected void deserialize(ByteBuffer buffer) {
		mMaxTextWidth = buffer.getInt();
		mMaxTextHeight = buffer.getInt();
		mImageName = SDKString.deserializeString(buffer);
	}

	/**
	 * @return the mMaxTextWidth
	 */
	public int getMaxTextWidth() {
		return mMaxTextWidth;
	}

	/**
	 * @param maxTextWidth
	 *            the mMaxTextWidth to set
	 */
	public void setMaxTextWidth(int maxTextWidth) {
		this.mMaxTextWidth = maxTextWidth;
	}

	/**
	 * @return the mMaxTextHeight
	 */
	public int getMaxTextHeight() {
		return mMaxTextHeight;
	}

	/**
	 * @param maxTextHeight
	 *            the mMaxTextHeight to set
	 */
	public void setMaxTextHeight(int maxTextHeight) {
		this.mMaxTextHeight = maxTextHeight;
	}

	/**
	 * @return the mImageName
	 */
	public String getImageName() {
		return mImageName;
	}

	/**
	 * @param imageName
	 *            the mImageName to set
	 */
	public void setImageName(String imageName) {
		this.mImageName = imageName;
	}

}
