package com.mirator.userapi.common;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Primitive configuration that specifies a SVG map element (icon modeled by vectors).
 *
 */
public class SVGCfg extends PrimitiveCfg {
	
	/**
	 * Scaling applied to the icon.
	 */
	private int mScaleX;
	private int mScaleY;
	/**
	 * Name of the SVG image file.
	 */
	private String mFileName;

	/**
	 * Create object to be deserialized by the protocol.
	 * @param buff
	 */
	protected SVGCfg(ByteBuffer buff) {
		// This constructor is protected, so only this package and subclasses can build from a
		// buffer.
		super(buff);
	}
	
	public SVGCfg(int identifier, boolean active, boolean autoDeletable,
			int layer, SDKInterval zoomRange, int minShowDistance,
			int maxShowDistance, int lod, ArrayList<MapElementType> elementTypes, int scaleX, int scaleY,
			String fileName) {
		// The primitive type is always PCT_SVG for this class.
		super(Type.PCT_SVG, identifier, active, autoDeletable, layer, zoomRange,
				minShowDistance, maxShowDistance, lod, elementTypes);
		mScaleX = scaleX;
		mScaleY = scaleY;
		mFileName = fileName;
	}
	

	@Override
	public void serialize(ByteBuffer buff) {
		// Wire order is base fields, then scaleX, scaleY and file name; deserialize must match
		// this order.
		super.serialize(buff);
		buff.putInt(mScaleX);
		buff.putInt(mScaleY);
		SDKString.serializeString(mFileName, buff);
	}

	@Override
	public int getSerializedSize() {
		// The base size plus 8 bytes for the two scale ints plus the string.
		return super.getSerializedSize() + SDKString.getSerializedSize(mFileName) + 4+4;
	}

	@Override
	protected void deserialize(ByteBuffer buff) {
		super.deserialize(buff);
		// The scales must be read after the base fields and before the file name.
		mScaleX = buff.getInt();
		mScaleY = buff.getInt();
		mFileName = SDKString.deserializeString(buff);
	}

	/**
	 * Get x scaling to apply on the primitive.
	 */
	public int getScaleX() {
		return mScaleX;
	}

	/**
	 * Set x scaling for the primitive.
	 */
	public void setScaleX(int scaleX) {
		mScaleX = scaleX;
	}

	/**
	 * Get y scaling to apply on the primitive.
	 */
	public int getScaleY() {
		return mScaleY;
	}

	/**
	 * Set y scaling for the primitive.
	 */
	public void setScaleY(int scaleY) {
		mScaleY = scaleY;
	}

	/**
	 * Get file name of the SVG resource.
	 */
	public String getFileName() {
		return mFileName;
	}

	/**
	 * Set file name for the SVG resource.
	 */
	public void setFileName(String fileName) {
		mFileName = fileName;
	}
	

}
