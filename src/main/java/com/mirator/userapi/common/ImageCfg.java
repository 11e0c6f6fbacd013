package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

/**
 * Image asset reference with a clip rectangle, a name and a path.
 */
public class ImageCfg extends AbstractInOutMsgStruct {
	private ClipRectangle mClipRectangle;
	private String mName;
	private String mPath;

	/**
	 * Deserializer.
	 * 
	 * @param buffer Message buffer that contains the {@link ImageCfg}. Position must be at the beginning of the object.
	 */
	public ImageCfg(ByteBuffer buffer) {
		super(buffer);
	}
	
	/**
	 * Creates an image config object.
	 * 
	 * @param clipRectangle Defines how the image is fixed on the screen.
	 * @param name Name of image asset readable as android resource.
	 * @param path Path name to the image file.
	 */
	public ImageCfg(ClipRectangle clipRectangle, String name, String path) {
		mClipRectangle = clipRectangle;
		mName = name;
		mPath = path;
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		// Layout is the clip rectangle, then name, then path, and deserialize reads the same
		// order. mClipRectangle must be non-null.
		mClipRectangle.serialize(buffer);
		SDKString.serializeString(mName, buffer);
		SDKString.serializeString(mPath, buffer);
	}

	@Override
	public int getSerializedSize() {
		// Must match the bytes serialize writes.
		return mClipRectangle.getSerializedSize()
				+ SDKString.getSerializedSize(mName) 
				+ SDKString.getSerializedSize(mPath);
	}

	@Override
	protected void deserialize(ByteBuffer buffer) {
		// The clip rectangle is built from the buffer first, which moves the position to the name.
		mClipRectangle = new ClipRectangle(buffer);
		mName = SDKString.deserializeString(buffer);
		mPath = SDKString.deserializeString(buffer);
	}
	
	public ClipRectangle getClipRectangle() {
		return mClipRectangle;
	}

	public void setClipRectangle(ClipRectangle clipRectangle) {
		mClipRectangle = clipRectangle;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		mPath = path;
	}
}
